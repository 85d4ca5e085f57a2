/*
 * Plain data holder for the home-page response: top-level strings and ints, a DataBean with a card
 * number and a list of KidBean records, a list of ModuleListBean entries, and a list of
 * SystemSettingBean code, name and value triples. Every field is reached only through its own
 * getter and setter. None of them validates, copies or derives anything, so a list handed in is
 * the same object handed back, and a change made through one reference shows through the other.
 */
package com.zalveno.ztkid.bean;

import java.util.List;

public class HomePageBean {

    private String token;
    private String updateMsg;
    /**
     * status is kept as a String and is never parsed or checked in this class.
     */
    private String status;
    private String showclassCover;
    private String dl_url;
    /**
     * Null until setData is called; callers reaching into getData().getKid() need both levels set.
     */
    private DataBean data;
    /**
     * int fields default to 0 when never set, while the String and list fields default to null, so
     * an unset int and a real 0 look the same here.
     */
    private int updateqiangzhi;
    /**
     * latest_versioncode is stored exactly as set; this class makes no comparison with any running
     * version.
     */
    private int latest_versioncode;
    /**
     * The getter and setter pass this list reference straight through, with no copy and no null
     * replacement.
     */
    private List<ModuleListBean> moduleList;
    /**
     * Same pass-through rule as moduleList: the stored list object is what getSystemSetting
     * returns.
     */
    private List<SystemSettingBean> systemSetting;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShowclassCover() {
        return showclassCover;
    }

    public void setShowclassCover(String showclassCover) {
        this.showclassCover = showclassCover;
    }

    public String getDl_url() {
        return dl_url;
    }

    public void setDl_url(String dl_url) {
        this.dl_url = dl_url;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getUpdateqiangzhi() {
        return updateqiangzhi;
    }

    public void setUpdateqiangzhi(int updateqiangzhi) {
        this.updateqiangzhi = updateqiangzhi;
    }

    public int getLatest_versioncode() {
        return latest_versioncode;
    }

    public void setLatest_versioncode(int latest_versioncode) {
        this.latest_versioncode = latest_versioncode;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<ModuleListBean> moduleList) {
        this.moduleList = moduleList;
    }

    public List<SystemSettingBean> getSystemSetting() {
        return systemSetting;
    }

    public void setSystemSetting(List<SystemSettingBean> systemSetting) {
        this.systemSetting = systemSetting;
    }

    /**
     * Static nested, so it can be created without a HomePageBean instance. It holds one setting as
     * an int code with a String name and value.
     */
    public static class SystemSettingBean {

        /**
         * Field names keep the capitalized spelling, so any code that reads them by name must use
         * these exact spellings.
         */
        private int SystemSettingCode;
        private String SystemSettingName;
        private String SystemSettingValue;

        public int getSystemSettingCode() {
            return SystemSettingCode;
        }

        public void setSystemSettingCode(int SystemSettingCode) {
            this.SystemSettingCode = SystemSettingCode;
        }

        public String getSystemSettingName() {
            return SystemSettingName;
        }

        public void setSystemSettingName(String SystemSettingName) {
            this.SystemSettingName = SystemSettingName;
        }

        public String getSystemSettingValue() {
            return SystemSettingValue;
        }

        public void setSystemSettingValue(String SystemSettingValue) {
            this.SystemSettingValue = SystemSettingValue;
        }
    }

    /**
     * Static nested entry for the module list, holding eight String fields and two int fields,
     * each with its own getter and setter.
     */
    public static class ModuleListBean {

        /**
         * IsDefault is an int, so an entry that never sets it reads 0.
         */
        private int IsDefault;
        private String ModuleName;
        private String ModuleUrl;
        private String MoveType;
        /**
         * isSelect is an int and moduleSelect is a separate String; setting one leaves the other
         * unchanged.
         */
        private int isSelect;
        private String moduleSelect;
        /**
         * The three URL fields here are independent strings alongside ModuleUrl; nothing in this
         * class picks among them.
         */
        private String ModuleKidgardenUrl;
        private String ModuleParentUrl;
        private String ModuleTeacherUrl;
        private String ModuleCode;

        public String getModuleCode() {
            return ModuleCode;
        }

        /**
         * Assigns without this. because the parameter name moduleCode differs in case from the
         * field ModuleCode.
         */
        public void setModuleCode(String moduleCode) {
            ModuleCode = moduleCode;
        }

        public String getMoveType() {
            return MoveType;
        }

        public void setMoveType(String MoveType) {
            this.MoveType = MoveType;
        }

        public int getIsDefault() {
            return IsDefault;
        }

        public void setIsDefault(int IsDefault) {
            this.IsDefault = IsDefault;
        }

        public String getModuleSelect() {
            return moduleSelect;
        }

        public void setModuleSelect(String moduleSelect) {
            this.moduleSelect = moduleSelect;
        }

        public String getModuleName() {
            return ModuleName;
        }

        public void setModuleName(String ModuleName) {
            this.ModuleName = ModuleName;
        }

        public String getModuleKidgardenUrl() {
            return ModuleKidgardenUrl;
        }

        public void setModuleKidgardenUrl(String ModuleKidgardenUrl) {
            this.ModuleKidgardenUrl = ModuleKidgardenUrl;
        }

        public String getModuleTeacherUrl() {
            return ModuleTeacherUrl;
        }

        public void setModuleTeacherUrl(String ModuleTeacherUrl) {
            this.ModuleTeacherUrl = ModuleTeacherUrl;
        }

        public String getModuleParentUrl() {
            return ModuleParentUrl;
        }

        public void setModuleParentUrl(String ModuleParentUrl) {
            this.ModuleParentUrl = ModuleParentUrl;
        }

        public String getModuleUrl() {
            return ModuleUrl;
        }

        public void setModuleUrl(String ModuleUrl) {
            this.ModuleUrl = ModuleUrl;
        }

        public int getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(int isSelect) {
            this.isSelect = isSelect;
        }
    }

    /**
     * Static nested payload holding an int card count and the list of KidBean records; both
     * setters store what they are given as is.
     */
    public static class DataBean {

        /**
         * Defaults to 0 when never set.
         */
        private int CardNum;
        /**
         * Returned as the same list reference, and null when never set.
         */
        private List<KidBean> kid;

        public int getCardNum() {
            return CardNum;
        }

        public void setCardNum(int CardNum) {
            this.CardNum = CardNum;
        }

        public List<KidBean> getKid() {
            return kid;
        }

        public void setKid(List<KidBean> kid) {
            this.kid = kid;
        }

        /**
         * Static nested record made of ints, Strings and one Object field. The field names mix
         * capitalized and lowercase spellings, and each is kept as written.
         */
        public static class KidBean {

            private String ClassName;
            private int Relationship;
            private int SchoolID;
            /**
             * The field and its accessors use the spelling Brithday, so anything matching on the
             * name must use that spelling too.
             */
            private String Brithday;
            private int FamilyID;
            private int Sex;
            private int IsGraduation;
            /**
             * UserID, SchoolID, FamilyID and ClassID are ints, so values beyond the int range
             * cannot be held.
             */
            private int UserID;
            private String NationalName;
            private String Name;
            private int IsMainContact;
            private String NickName;
            private String National;
            private String schoolName;
            private int IsHalalFood;
            /**
             * familyPhotoUrl and PhotoUrl are separate fields, as are familyName and Name.
             */
            private String familyPhotoUrl;
            private String PhotoUrl;
            private int ClassID;
            private String familyName;
            /**
             * Typed Object, so any value type can be stored, and readers must cast or check it
             * themselves.
             */
            private Object GraduationTime;
            /**
             * Kept as a plain String in memory and returned unchanged by getPassword.
             */
            private String password;
            private String showmyCover;//我的封面
            /**
             * Separate from the top-level showclassCover of HomePageBean; setting one does not
             * change the other.
             */
            private String showclassCover;//班级封面

            public String getNationalName() {
                return NationalName;
            }

            public void setNationalName(String NationalName) {
                this.NationalName = NationalName;
            }

            public int getRelationship() {
                return Relationship;
            }

            public void setRelationship(int Relationship) {
                this.Relationship = Relationship;
            }

            public String getNickName() {
                return NickName;
            }

            public void setNickName(String NickName) {
                this.NickName = NickName;
            }

            public int getIsMainContact() {
                return IsMainContact;
            }

            public void setIsMainContact(int IsMainContact) {
                this.IsMainContact = IsMainContact;
            }

            public int getFamilyID() {
                return FamilyID;
            }

            public void setFamilyID(int FamilyID) {
                this.FamilyID = FamilyID;
            }

            public String getFamilyName() {
                return familyName;
            }

            public void setFamilyName(String familyName) {
                this.familyName = familyName;
            }

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }

            public String getFamilyPhotoUrl() {
                return familyPhotoUrl;
            }

            public void setFamilyPhotoUrl(String familyPhotoUrl) {
                this.familyPhotoUrl = familyPhotoUrl;
            }

            public String getClassName() {
                return ClassName;
            }

            public void setClassName(String ClassName) {
                this.ClassName = ClassName;
            }

            public String getSchoolName() {
                return schoolName;
            }

            public void setSchoolName(String schoolName) {
                this.schoolName = schoolName;
            }

            public int getIsHalalFood() {
                return IsHalalFood;
            }

            public void setIsHalalFood(int IsHalalFood) {
                this.IsHalalFood = IsHalalFood;
            }

            public int getUserID() {
                return UserID;
            }

            public void setUserID(int UserID) {
                this.UserID = UserID;
            }

            public int getSchoolID() {
                return SchoolID;
            }

            public void setSchoolID(int SchoolID) {
                this.SchoolID = SchoolID;
            }

            public int getClassID() {
                return ClassID;
            }

            public void setClassID(int ClassID) {
                this.ClassID = ClassID;
            }

            public int getSex() {
                return Sex;
            }

            public void setSex(int Sex) {
                this.Sex = Sex;
            }

            public String getName() {
                return Name;
            }

            public void setName(String Name) {
                this.Name = Name;
            }

            public String getPhotoUrl() {
                return PhotoUrl;
            }

            public void setPhotoUrl(String PhotoUrl) {
                this.PhotoUrl = PhotoUrl;
            }

            public String getNational() {
                return National;
            }

            public void setNational(String National) {
                this.National = National;
            }

            public int getIsGraduation() {
                return IsGraduation;
            }

            public void setIsGraduation(int IsGraduation) {
                this.IsGraduation = IsGraduation;
            }

            /**
             * Returns the stored Object unchanged, or null when never set.
             */
            public Object getGraduationTime() {
                return GraduationTime;
            }

            public void setGraduationTime(Object GraduationTime) {
                this.GraduationTime = GraduationTime;
            }

            public String getBrithday() {
                return Brithday;
            }

            public void setBrithday(String Brithday) {
                this.Brithday = Brithday;
            }
            /**
             * showmyCover and showclassCover are plain Strings with pass-through accessors, like
             * the rest of this record.
             */
            public String getShowmyCover() {
                return showmyCover;
            }

            public void setShowmyCover(String showmyCover) {
                this.showmyCover = showmyCover;
            }

            public String getShowclassCover() {
                return showclassCover;
            }

            public void setShowclassCover(String showclassCover) {
                this.showclassCover = showclassCover;
            }

        }

    }
}
