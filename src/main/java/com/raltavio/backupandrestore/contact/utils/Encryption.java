package com.raltavio.backupandrestore.contact.utils;

public class Encryption {

    /**
     * Encrypt
     *
     * @param input Plain string
     * @return Encrypted string
     */
    public static String Encrypt(String input) {
        StringBuilder output = new StringBuilder();// hold output

        for (char c : input.toCharArray()) {
            int ascii = CharToASCII(c);
            ascii++;//Increment
            c = ASCIIToChar(ascii);
            output.append(c);
        }

        return output.toString();
    }

    /**
     * Decrypt
     *
     * @param input Encypted cybertext
     * @return plain text string
     */
    public static String Decrypt(String input) {
        StringBuilder output = new StringBuilder(); // hold output

        for (char c : input.toCharArray()) {
            int ascii = CharToASCII(c);
            ascii--; // Decrement
            c = ASCIIToChar(ascii);
            output.append(c);
        }

        return output.toString();
    }

    /**
     * Get Character from ASCII value
     *
     * @param ascii integer
     */
    public static char ASCIIToChar(int ascii) {
        return (char) ascii;
    }

    /**
     * Get ASCII value from character
     *
     * @param c character
     */
    public static int CharToASCII(char c) {
        return ((int) c);
    }
}
