package app.res;

public abstract class StyleRes {
	public static int style_a = 2131952362;

}
