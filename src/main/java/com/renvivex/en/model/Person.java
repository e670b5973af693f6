package com.renvivex.en.model;

/**
 * A share receiver: a contact name and a phone number.
 */
public class Person {
    private String name;
    private String phone;

    public Person(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
