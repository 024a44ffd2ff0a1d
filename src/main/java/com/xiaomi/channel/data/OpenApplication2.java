/*
 * Plain holder of an application2 card's fields, all public and mutable. The constructor sets
 * every field except body, which stays null until it is assigned directly.
 */
package com.xiaomi.channel.data;

/**
 * An "application2" message: a card sent by an open application, with a text, a title and one
 * action (link, data and title); transfer holds the raw transfer element.
 */
public class OpenApplication2 {
    public String id;
    public String name;
    public String text;
    public String title;
    public String link;
    public String data;
    public String actionTitle;
    public String transfer;
    public String type;
    public String from;
    public String to;
    public String body;

    /**
     * Parameters follow the field declaration order from id to to; body has no parameter.
     */
    public OpenApplication2(String id, String name, String text, String title, String link, String data,
            String actionTitle, String transfer, String type, String from, String to) {
        this.id = id;
        this.name = name;
        this.text = text;
        this.title = title;
        this.link = link;
        this.data = data;
        this.actionTitle = actionTitle;
        this.transfer = transfer;
        this.type = type;
        this.from = from;
        this.to = to;
    }
}
