package com.db.pbc.phototan.db.binding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Every binding in the build inflates its layout in the app's theme and finds all its views,
 * nested bindings of included layouts too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingInflateTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        ActivityController<AppCompatActivity> controller =
                Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        File dir = new File(ViewHeaderBinding.class.getResource("ViewHeaderBinding.class").toURI())
                .getParentFile();
        int inflated = 0;
        for (String file : dir.list()) {
            Class<?> type = Class.forName(getClass().getPackage().getName() + "."
                    + file.replace(".class", ""));
            ViewBinding binding;
            try {
                binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class,
                        ViewGroup.class, boolean.class).invoke(null, inflater, parent, false);
            } catch (NoSuchMethodException e) {
                try {
                    // Layouts merged into their parent view.
                    binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class,
                            ViewGroup.class).invoke(null, inflater, new FrameLayout(activity));
                } catch (NoSuchMethodException includeOnly) {
                    // Bound only inside the layouts that include it, and checked there.
                    continue;
                }
            } catch (InvocationTargetException e) {
                throw new AssertionError(type.getSimpleName(), e.getCause());
            }
            assertBound(binding);
            inflated++;
        }
        assertTrue("bindings inflated: " + inflated, inflated >= 30);

        // The footer TransactionFragment puts in its stub, and the fingerprint dialogs' views.
        View footer = inflater.inflate(R.layout.view_transaction_online_footer, parent, false);
        assertNotNull(footer.findViewById(R.id.bt_approve));
        assertNotNull(footer.findViewById(R.id.bt_decline));
        inflater.inflate(R.layout.view_fingerprint_login, parent, false);
        inflater.inflate(R.layout.view_fingerprint_activation_success, parent, false);
        inflater.inflate(R.layout.view_fingerprint_try_again, parent, false);
    }

    private static void assertBound(ViewBinding binding) throws IllegalAccessException {
        assertNotNull(binding.getRoot());
        for (Field field : binding.getClass().getFields()) {
            Object view = field.get(binding);
            assertNotNull(binding.getClass().getSimpleName() + "." + field.getName(), view);
            if (view instanceof ViewBinding) {
                assertBound((ViewBinding) view);
            }
        }
    }
}
