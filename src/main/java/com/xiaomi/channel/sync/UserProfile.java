/*
 * Plain holder of the owner's profile fields; every field is public and starts null.
 */
package com.xiaomi.channel.sync;

/**
 * The owner's own profile fields, as WifiMessage$Buddy.insertFromProfile writes them into the
 * owner's buddy row; a field left null is not written.
 */
public class UserProfile {
    public String displayName;
    public String email;
    public String birthday;
    public String location;
    public String school;
    public String company;
    public String bio;
}
