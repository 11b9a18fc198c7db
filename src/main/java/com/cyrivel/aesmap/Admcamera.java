/*
 * Holds one record's values as plain mutable state with no validation: an int id and speed limit,
 * a double distance, boxed like and dislike counts, a creation date and many String fields whose
 * content the class never parses or checks. An instance is filled either by the sixteen-argument
 * constructor or by the no-argument constructor followed by setters. Each getter returns exactly
 * what was last stored.
 */
package com.cyrivel.aesmap;

import java.util.Date;

public class Admcamera {
	
    private int _id;
    private String _countrynameabb;
    private String _statename;
    private String _location;
    private int _speedlimit;
    private String _isspeed;
    private String _ila;
    private String _ilo;
    private String _camtype;
    private String _isinstalled;
    private String _ibearing;
    private String _ivariance;
    private String _markerid;
    /**
     * The only double field; the full constructor never sets it, so it reads 0.0 until setdistance
     * is called.
     */
    private double _idistance;
    private String _email;
    private String _guid;
    /**
     * Both counts start at 0, so a no-argument instance reports zero likes and dislikes; they are
     * boxed Integers, so a null passed through the constructor makes getTotal_likes or
     * getTotal_dislikes throw NullPointerException when unboxing.
     */
    private Integer _total_likes = 0;
    private Integer _total_dislikes = 0;
    /**
     * _createby starts as an empty string, while _createdate has no default and stays null until
     * setcreatedate.
     */
    private String _createby = "";
    private Date _createdate;

    public Admcamera() {
    }
    
    /**
     * Sets every field except _markerid, _idistance, _createby and _createdate, which keep null,
     * 0.0, "" and null. Parameters are positional and many adjacent ones are Strings (ila comes
     * before ilo, for example), so two swapped arguments still compile and are stored in the wrong
     * fields.
     */
    public Admcamera(int ID,String guid, String countrynamea,String statename, String location, String ila , String ilo ,String isspeed,int speedlimit , String camtype,String isinstalled, String bearing,String variance,Integer total_likes,Integer total_disliked,String email) {
        super();
        this._id = ID;
        this._guid = guid;
        this._countrynameabb = countrynamea;
        this._statename = statename;
        this._location = location;
        this._ilo = ilo;
        this._ila = ila;
        this._isspeed = isspeed;
        this._speedlimit = speedlimit;
        this._camtype = camtype;
        this._isinstalled = isinstalled;
        this._ibearing = bearing;
        this._ivariance = variance;
        this._total_likes = total_likes;
        this._total_dislikes = total_disliked;
        this._email = email;
    }
    public int getID(){
        return this._id;
    }
    public void setID(int ID){
        this._id = ID;
    }
    public String getCountrynameabb(){
        return this._countrynameabb;
    }
    public void setCountrynameabb(String cabb){
        this._countrynameabb = cabb;
    }
    public String getStatename(){
        return this._statename;
    }
    public void setStatename(String statename){
        this._statename = statename;
    }
    public String getLocation(){
        return this._location;
    }
    public void setLocation(String location){
        this._location = location;
    }
    public int getSpeedlimit(){
        return this._speedlimit;
    }
    public void setSpeedlimit(int speed){
        this._speedlimit = speed;
    }
    public String getIsspeed(){
        return this._isspeed;
    }
    public void setIsspeed(String isspeed){
        this._isspeed = isspeed;
    }
    public String getila(){
        return this._ila;
    }
    public void setila(String ila){
        this._ila = ila;
    }
    public String getilo(){
        return this._ilo;
    }
    public void setilo(String ilo){
        this._ilo = ilo;
    }
    public String getcamtype(){
        return this._camtype;
    }
    public void setcamtype(String camtype){
        this._camtype = camtype;
    }
    public String getIsinstalled(){
        return this._isinstalled;
    }
    public void setIsinstalled(String isinstalled){
        this._isinstalled = isinstalled;
    }
    public String getibearing(){
        return this._ibearing;
    }
    public void setibearing(String bearing){
        this._ibearing = bearing;
    }
    public String getivariance(){
        return this._ivariance;
    }
    public void setivariance(String variance){
        this._ivariance = variance;
    }
    public double getdistance(){
        return this._idistance;
    }
    public void setdistance(double distance){
        this._idistance = distance;
    }
    public String getemail(){
        return this._email;
    }
    public void setemail(String email){
        this._email = email;
    }
    public String getmarkerid(){
        return this._markerid;
    }
    public void setmarkerid(String markerid){
        this._markerid = markerid;
    }
    public String getguid(){
        return this._guid;
    }
    public void setguid(String guid){
        this._guid = guid;
    }
    public int getTotal_likes(){
        return this._total_likes;
    }
    /**
     * The int argument is autoboxed into the Integer field, so after this call the count can no
     * longer be null.
     */
    public void setTotal_likes(int totallike){
        this._total_likes = totallike;
    }
    public int getTotal_dislikes(){
        return this._total_dislikes;
    }
    public void setTotal_dislikes(int totaldislike){
        this._total_dislikes = totaldislike;
    }
    public String getcreateby(){
        return this._createby;
    }
    public void setcreateby(String createby){
        this._createby = createby;
    }
    /**
     * Getter for the creation date; unlike the other getters it has no get prefix, so callers must
     * use createdate().
     */
    public Date createdate(){
        return this._createdate;
    }
    public void setcreatedate(Date createdate){
        this._createdate = createdate;
    }
}
