/*
 * Holds one set of class-related values as plain Strings: identifiers, a class name, member and
 * child details, a teacher name and image, three phone values and an intro text. No constructor is
 * declared, so every field is null until its setter runs. Each setter stores its argument as
 * given, with no checks, trimming or conversion, so null and empty strings pass through unchanged.
 * Each getter returns the last value set.
 */
package com.dorvirel.genikidsmobile.data;

	public class ClassData {
		private String TTCNO;
		private String ClassName;
		private String TTCID;
		private String MemberName;
		private String MemberState;
		private String ChildName;
		private String ChildImage;
		private String teachername;
		private String teacherimage;
		private String phone1;
		private String phone2;
		private String phone3;
		private String classintro;
		
		public String getTeachername() {
			return teachername;
		}

		public void setTeachername(String teachername) {
			this.teachername = teachername;
		}

		public String getChildName() {
			return ChildName;
		}

		public void setChildName(String childName) {
			ChildName = childName;
		}

		public String getChildImage() {
			return ChildImage;
		}

		public void setChildImage(String childImage) {
			ChildImage = childImage;
		}

		public String getTeacherimage() {
			return teacherimage;
		}

		public void setTeacherimage(String teacherimage) {
			this.teacherimage = teacherimage;
		}

		public String getPhone1() {
			return phone1;
		}

		public void setPhone1(String phone1) {
			this.phone1 = phone1;
		}

		public String getPhone2() {
			return phone2;
		}

		public void setPhone2(String phone2) {
			this.phone2 = phone2;
		}

		public String getPhone3() {
			return phone3;
		}

		public void setPhone3(String phone3) {
			this.phone3 = phone3;
		}

		public String getClassintro() {
			return classintro;
		}

		public void setClassintro(String classintro) {
			this.classintro = classintro;
		}

		public String getTTCNO() {
			return TTCNO;
		}

		/**
		 * The parameter's lower-case first letter keeps it distinct from the field TTCNO, so no
		 * this. qualifier is needed. Lower-case fields such as teachername need this. so the
		 * parameter is not assigned to itself.
		 */
		public void setTTCNO(String tTCNO) {
			TTCNO = tTCNO;
		}

		public String getClassName() {
			return ClassName;
		}

		public void setClassName(String className) {
			ClassName = className;
		}

		public String getTTCID() {
			return TTCID;
		}

		public void setTTCID(String tTCID) {
			TTCID = tTCID;
		}

		public String getMemberName() {
			return MemberName;
		}

		public void setMemberName(String memberName) {
			MemberName = memberName;
		}

		public String getMemberState() {
			return MemberState;
		}

		public void setMemberState(String memberState) {
			MemberState = memberState;
		}
	}
