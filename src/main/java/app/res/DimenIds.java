package app.res;

public abstract class DimenIds {

	public static int dimen_a = 2131099749;

	public static int dimen_b = 2131099750;
	public static int dimen_c = 2131100492;
	public static int dimen_d = 2131100493;
}
