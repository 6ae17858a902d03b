/*
 * Holds a saved card's details, with display helpers for the last four digits, the expiry as
 * "month/year", and a brand label derived from the leading digits.
 */
package com.sysator.ticketzen.models;

public class CreditCard {
    public int _id;
    public String number;
    public String name;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String expirationMonth;
    public String expirationYear;
    public String email;

    public String lastFour() {
        // Needs a number of at least four characters; "1234567890123456" gives "3456".
        return number.substring(number.length() - 4);
    }

    public String formattedDate() {
        return expirationMonth + "/" + expirationYear;
    }

    /**
     * Returns the first label for a leading 4 and the second for a leading 51 to 55, otherwise
     * null. For example "5412…" gets the second label, while "5612…" and "5" alone get null,
     * because startsWith at offset 1 fails for them.
     */
    public static String kind(String number) {
        String kind =  null;

        if (number.startsWith("4")) {
            kind =  "Visa";
        } else if (number.startsWith("5") &&
                (
                        number.startsWith("1", 1) ||
                        number.startsWith("2", 1) ||
                        number.startsWith("3", 1) ||
                        number.startsWith("4", 1) ||
                        number.startsWith("5", 1)
                )
                ) {
            kind =  "MasterCard";
        }

        return kind;
    }

    public String kind() {
        return kind(this.number);
    }
}
