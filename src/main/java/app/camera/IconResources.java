/*
 * Holds a shared, mutable array of three drawable resource ids.
 */
package app.camera;

import app.res.DrawableIds;

public abstract class IconResources {
    public static int[] iconIds = {DrawableIds.firstIcon, DrawableIds.secondIcon, DrawableIds.thirdIcon};
}
