/*
 * Maps layout ids and root-view tags to the generated bindings of the two data-bound layouts, and
 * names binding-variable ids by reflection over BR. getLayoutId turns a root tag into the layout
 * id that getDataBinder then dispatches on.
 */
package android.databinding;

import android.view.View;

import com.dalrerel.suporairclear.BR;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.databinding.ActivityMain2Binding;
import com.dalrerel.suporairclear.databinding.FragmentDeviceBinding;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Generated data binding glue: maps the app's data-bound layouts to their binding classes, by
 * layout id and by the root view's tag "layout/NAME_0".
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Only activity_main2 and fragment_device are known; any other id gets null rather than an
     * exception.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_main2) {
            return ActivityMain2Binding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_device) {
            return FragmentDeviceBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * No layout here binds several root views, so this returns null for every id.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Unmatched or null tags give 0, which is never a valid resource id.
     */
    int getLayoutId(String tag) {
        if ("layout/activity_main2_0".equals(tag)) {
            return R.layout.activity_main2;
        } else if ("layout/fragment_device_0".equals(tag)) {
            return R.layout.fragment_device;
        }
        return 0;
    }

    /**
     * Scans BR's public fields for a static one whose int value equals id and returns that field's
     * name. If no field matches, or one can't be read, it returns null.
     */
    String convertBrIdToString(int id) {
        for (Field field : BR.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == id) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
