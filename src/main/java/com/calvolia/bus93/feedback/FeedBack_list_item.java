/*
 * Holds one feedback ticket parsed from the list response: its category code, status code, id and
 * title. The constructor takes them in the order class, title, status, id.
 */
package com.calvolia.bus93.feedback;

public class FeedBack_list_item {
    public int helpclass;
    public int status;
    public int id;
    public String title;
    public FeedBack_list_item(int class_,String title_,int status_,int id_){
        this.helpclass = class_;
        this.title = title_;
        this.status = status_;
        this.id = id_;
    }
}
