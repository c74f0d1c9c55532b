package com.norlafen.utils;

public class Constants {

	public static class EXTRA {

		/**
		 * Request codes for startActivityForResult. They must differ from others used by the same
		 * activity, such as IntentHelper.ACTIVITY_REQ_QCODE in JSImpl.scanCode.
		 */
		public static final int ACTIVITY_REQ_IMAGE_CAMERA = 17;
		public static final int ACTIVITY_REQ_IMAGE_GALLERY = 18;

		public static final String BOOLEAN = "extra_boolean";
		public static String DATA = "extra_data";
		public static final String DATA_1 = "extra_data1";
		public static final String DATA_2 = "extra_data2";
		public static final String DATA_3 = "extra_data3";

		public static final String CONNTENT = "extra_content";

	}

}
