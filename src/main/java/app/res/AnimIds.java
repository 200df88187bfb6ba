package app.res;

public abstract class AnimIds {

	public static int anim_a = 2130772012;

}
