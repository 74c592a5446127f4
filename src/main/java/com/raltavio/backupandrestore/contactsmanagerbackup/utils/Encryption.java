/*
 * Encodes a string by shifting every character code up by one, and decodes it by shifting each
 * code back down by one, one char at a time; for example "abc" becomes "bcd" and back again.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

public class Encryption {

    public static String Encrypt(String inputString) {
        StringBuilder sb = new StringBuilder();
        char[] ch = inputString.toCharArray();
        for (char c : ch) {
            sb.append(ASCIIToChar(CharToASCII(c) + 1));
        }
        return sb.toString();
    }

    public static String Decrypt(String inputString) {
        StringBuilder sb = new StringBuilder();
        char[] ch = inputString.toCharArray();
        for (char c : ch) {
            sb.append(ASCIIToChar(CharToASCII(c) - 1));
        }
        return sb.toString();
    }

    public static char ASCIIToChar(int value) {
        char c = (char) value;
        return c;
    }

    public static int CharToASCII(char value) {
        return value;
    }
}
