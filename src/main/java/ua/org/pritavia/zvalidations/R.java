package ua.org.pritavia.zvalidations;

public final class R {
	public static final class string {
		public static final int lib_name = 2131231127;
		public static final int zvalidations_empty = 2131231029;
		public static final int zvalidations_not_email = 2131231030;
		public static final int zvalidations_not_in_range = 2131231031;
		public static final int zvalidations_not_positive_integer = 2131231032;
		public static final int zvalidations_password_not_the_same = 2131231033;
		public static final int zvalidations_too_short = 2131231034;
	}
}
