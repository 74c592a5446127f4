/*
 * Encodes a string by raising each character's code by one and decodes by lowering it by one, so
 * Decrypt(Encrypt(s)) gives back s; for example "Ab" becomes "Bc" and back.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

public class Encryption {

    public static String Encrypt(String VCFCard) {
        String MyName = "";
        char[] chars = VCFCard.toCharArray();
        for (char aChar : chars) {
            // The int result is cast back to char, so the shift wraps within 16 bits and still
            // reverses exactly in Decrypt.
            MyName = MyName + "" + ASCIIToChar(CharToASCII(aChar) + 1);
        }
        return MyName;
    }

    public static String Decrypt(String EncryptedVCF) {
        StringBuilder MyName = new StringBuilder();
        char[] chars = EncryptedVCF.toCharArray();
        for (char aChar : chars) {
            MyName.append(ASCIIToChar(CharToASCII(aChar) - 1));
        }
        return MyName.toString();
    }

    public static char ASCIIToChar(int a)  {
        char ch = (char) a;
        return ch;
    }

    public static int CharToASCII(char ch)   {
        int a = ch; //char to int.
        return a;
    }
}
