// Small replacement of the binding library's binder (not the real library). setAndBindContentView()
// sets the layout as the activity's content; the layout's root is bound to the model field that its
// tag names, whose value becomes the root's background.
package gueei.binding;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class Binder {

    private Binder() {
    }

    public static void setAndBindContentView(Activity activity, int layoutId, Object model) {
        final View root = activity.getLayoutInflater().inflate(layoutId, null);
        activity.setContentView(root);
        if (!(root.getTag() instanceof String)) {
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Observable<Drawable> value = (Observable<Drawable>) model.getClass().getField((String) root.getTag()).get(model);
            value.observe(new Observable.Observer<Drawable>() {
                @Override
                public void changed(Drawable drawable) {
                    root.setBackground(drawable);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No bindable value " + root.getTag(), e);
        }
    }
}
