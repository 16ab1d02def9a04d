/*
 * Parses a fixed UUID string with UUID.fromString and prints the result.
 */
package com.renvizo.android.utils;

import java.util.UUID;

public class TestUUID {

    public static void main(String[] args) {
        String androidId = "00000000-0000-0000-0000-000000000abc";
        UUID u1 = UUID.fromString(androidId);

        System.out.println(u1);

    }

}
