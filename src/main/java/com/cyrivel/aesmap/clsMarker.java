package com.cyrivel.aesmap;

/**
 * One map marker made by funcCommon.map_update_marker: its place in the list, the camera's guid
 * and type, and the id the map gave the marker.
 */
public class clsMarker {

    private int _position;
    private String _guid;
    private String _camtype;
    private String _value;

    public void setposition(int position){
        this._position = position;
    }
    public void setguid(String guid){
        this._guid = guid;
    }
    public void setcamtype(String camtype){
        this._camtype = camtype;
    }
    public void setvalue(String value){
        this._value = value;
    }
}
