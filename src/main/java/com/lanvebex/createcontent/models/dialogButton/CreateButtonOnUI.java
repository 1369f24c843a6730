package com.lanvebex.createcontent.models.dialogButton;

import java.util.List;

/**
 * This class represents the Information to render Option listed on the send Button
 */


public class CreateButtonOnUI {
   
    /**
     * Stores the given list itself, not a copy.
     */
    public void setListOfOptions(List<ButtonOption> listOfOptions) {
        this.listOfOptions = listOfOptions;
    }

    /**
     * Null until setListOfOptions is called, so getListOfOptions can return null.
     */
    private List<ButtonOption> listOfOptions= null;   

    /**
     * List of all available options to send.
     * @return listOfOptions
     */
    public List<ButtonOption> getListOfOptions() {
        return listOfOptions;
    }
    
}
