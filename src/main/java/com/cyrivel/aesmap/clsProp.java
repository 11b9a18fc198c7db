package com.cyrivel.aesmap;

/**
 * A record pushed to the cloud database by MainActivity.onActivityResult.
 */
public class clsProp {

    private String _id;

    public String getid(){
        return this._id;
    }
    public void setid(String id){
        this._id = id;
    }
}
