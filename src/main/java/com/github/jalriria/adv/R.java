package com.github.jalriria.adv;

public final class R {
	public static final class attr {
		public static final int adv___dotRadius=0x7f01002d;
		public static final int adv___dotBlinkingColor=0x7f01002e;
		public static final int adv___dotNeutralColor=0x7f01002f;
		public static final int adv___dotCount=0x7f010030;
		public static final int cv___radius=0x7f0100c7;
		public static final int cv___color=0x7f0100c8;
		public static final int cv___filled=0x7f0100c9;
	}
	public static final class layout {
		public static final int v_animated_dots=0x7f030086;
	}
	public static final class string {
		public static final int app_name=0x7f08005d;
	}
	public static final class styleable {
		public static final int[] AnimatedDotsView={0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030};
		public static final int AnimatedDotsView_adv___dotRadius=0;
		public static final int AnimatedDotsView_adv___dotBlinkingColor=1;
		public static final int AnimatedDotsView_adv___dotNeutralColor=2;
		public static final int AnimatedDotsView_adv___dotCount=3;
		public static final int[] CircleView={0x7f0100c7, 0x7f0100c8, 0x7f0100c9};
		public static final int CircleView_cv___radius=0;
		public static final int CircleView_cv___color=1;
		public static final int CircleView_cv___filled=2;
	}
	public static final class id {
		public static final int v_animated_dots___linearlayout_parent=0x7f0f024c;
	}
}
