package app.res;

public abstract class ThumbnailRes {

	public static int thumbnail_a = 2131689472;
}
