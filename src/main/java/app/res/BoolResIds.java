package app.res;

public abstract class BoolResIds {
	public static int bool_a = 2130968582;
}
