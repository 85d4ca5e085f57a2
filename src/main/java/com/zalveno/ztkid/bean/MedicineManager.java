/*
 * Holds seven String fields describing one medicine entry. They are filled either all at once
 * through the seven-argument constructor, or one by one through setters after the no-argument
 * constructor. toString prints every field as a name='value' pair.
 */
package com.zalveno.ztkid.bean;

public class MedicineManager {



    /**
     * Every field is a String, so times and doses are stored as given, with no parsing or range
     * check.
     */
    private String medicineName;
    private  String medicineTime;
    private  String medicineDose;//剂量
    private  String clockTime;
    private  String medicineType;
    private  String medicineReason;
    private  String medicineContent;

    /**
     * Leaves all seven fields null until setters fill them.
     */
    public MedicineManager() {
        super();
    }

    /**
     * All seven parameters are Strings, so the compiler cannot catch swapped arguments. The order
     * is name, time, dose, clock time, type, reason, content.
     */
    public MedicineManager(String medicineName, String medicineTime, String medicineDose, String clockTime,
                           String medicineType, String medicineReason, String medicineContent) {
        super();
        this.medicineName = medicineName;
        this.medicineTime = medicineTime;
        this.medicineDose = medicineDose;
        this.clockTime = clockTime;
        this.medicineType = medicineType;
        this.medicineReason = medicineReason;
        this.medicineContent = medicineContent;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getMedicineDose() {
        return medicineDose;
    }

    public void setMedicineDose(String medicineDose) {
        this.medicineDose = medicineDose;
    }

    public String getMedicineTime() {
        return medicineTime;
    }

    public void setMedicineTime(String medicineTime) {
        this.medicineTime = medicineTime;
    }

    public String getClockTime() {
        return clockTime;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }

    public String getMedicineType() {
        return medicineType;
    }

    public void setMedicineType(String medicineType) {
        this.medicineType = medicineType;
    }

    public String getMedicineReason() {
        return medicineReason;
    }

    public void setMedicineReason(String medicineReason) {
        this.medicineReason = medicineReason;
    }

    public String getMedicineContent() {
        return medicineContent;
    }

    public void setMedicineContent(String medicineContent) {
        this.medicineContent = medicineContent;
    }

    @Override
    public String toString() {
        // Fields print in a different order from the constructor, with dose before time. A null
        // field prints as the text null, for example medicineName='null', and quotes inside values
        // are not escaped.
        return "MedicineManager{" +
                "medicineName='" + medicineName + '\'' +
                ", medicineDose='" + medicineDose + '\'' +
                ", medicineTime='" + medicineTime + '\'' +
                ", clockTime='" + clockTime + '\'' +
                ", medicineType='" + medicineType + '\'' +
                ", medicineReason='" + medicineReason + '\'' +
                ", medicineContent='" + medicineContent + '\'' +
                '}';
    }
}
