/*
 * Holds one entry's display data: string ids, a name, link, app id and subject name, a logo kept
 * either as a Drawable or as a string, and an installed flag. Callers build it through one of
 * three constructors, then read or change fields through plain getters and setters with no checks
 * or shared state.
 */
package com.it.reversevideomaker.dto;

import android.graphics.drawable.Drawable;

public class SubjectDto {
    /**
     * Each string starts empty rather than null, so a getter returns "" for any field no
     * constructor or setter has set.
     */
    private String id="",classId="",className="",classLink="",appId="",subjectName="",classLogoString="";
    /**
     * Stays null unless the Drawable constructor or setClassLogo supplies it.
     */
    private Drawable classLogo;
    private boolean isAppInstall;


    /**
     * Reassigns the same empty defaults the field initializers already give, plus false, a
     * boolean's default anyway.
     */
    public SubjectDto(){
        this.id="";
        this.classId="";
        this.className ="";
        this.classLink ="";
        this.appId ="";
        this.subjectName ="";
        this.classLogoString = "";
        this.isAppInstall = false;
    }

    /**
     * Fields not passed keep their initial values: the ids, subjectName and classLogoString stay
     * "", and isAppInstall stays false. A bare null as the third argument will not compile, since
     * it matches this and the next constructor.
     */
    public SubjectDto(String className, String classLink, Drawable classLogo, String appId) {
        this.className = className;
        this.classLink = classLink;
        this.classLogo = classLogo;
        this.appId = appId;
    }
    /**
     * Takes the logo as a string instead, so classLogo stays null.
     */
    public SubjectDto(String className, String classLink, String classLogoString, String appId) {
        this.className = className;
        this.classLink = classLink;
        this.classLogoString = classLogoString;
        this.appId = appId;
    }


    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassLink() {
        return classLink;
    }

    public void setClassLink(String classLink) {
        this.classLink = classLink;
    }

    public Drawable getClassLogo() {
        return classLogo;
    }

    public void setClassLogo(Drawable classLogo) {
        this.classLogo = classLogo;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isAppInstall() {
        return isAppInstall;
    }

    public void setAppInstall(boolean appInstall) {
        isAppInstall = appInstall;
    }

    public String getClassLogoString() {
        return classLogoString;
    }

    public void setClassLogoString(String classLogoString) {
        this.classLogoString = classLogoString;
    }
}
