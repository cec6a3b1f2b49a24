package launcher;

import android.graphics.drawable.Animatable;

/**
 * 继承{@link Animatable}的标记接口
 */
public interface AnimatableMarker extends Animatable {

}
