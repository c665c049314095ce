/*
 * Checks that in the flavour these tests run as, business features stay locked: the unlock screen
 * and the affiliation reset settings refuse to be created, and an unlock code that the server
 * rejects comes back as an error event while affiliation stays disabled.
 */
package com.aldano.everywhererun.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.business.repository.BusinessUnlockRepository;
import com.aldano.everywhererun.result.ConsumableEvent;
import com.aldano.everywhererun.result.Payload;
import com.aldano.everywhererun.result.Result2;
import com.aldano.everywhererun.settings.business.BusinessAffiliationResetSettingsActivity;
import com.aldano.everywhererun.stub.TrainerWsStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ErrorStrings;

@RunWith(RobolectricTestRunner.class)
public class BusinessUnlockTest {

    @BeforeClass
    public static void standIn() throws Exception {
        TrainerWsStub.startForApp();
    }

    @Test
    public void theUnlockScreenRefusesToOpenOutsideTheBusinessFlavours() {
        MainApplication app = MainApplication.getInstance();
        // The forward intent extra is present, yet setup still throws IllegalStateException.
        Intent unlock = new Intent(app, UnlockScreen.class)
                .putExtra("FORWARD_INTENT_EXTRA_KEY", new Intent(app, Main.class));
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(UnlockScreen.class, unlock).setup());
        assertFalse(BusinessUtils.isAffiliationEnabled());
    }

    @Test
    public void theAffiliationResetNeedsItsStartActionAndTheBusinessProFlavour() {
        MainApplication app = MainApplication.getInstance();
        Intent plain = new Intent(app, BusinessAffiliationResetSettingsActivity.class);
        assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(BusinessAffiliationResetSettingsActivity.class, plain).setup());
        // Setting the start action, which is the activity's simple class name, is not enough in
        // this flavour either: setup still throws IllegalArgumentException.
        Intent started = new Intent(plain).setAction(BusinessAffiliationResetSettingsActivity.class.getSimpleName());
        assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(BusinessAffiliationResetSettingsActivity.class, started).setup());
    }

    @Test
    public void aWrongCodeIsRefusedByTheServerAndNothingIsUnlocked() throws Exception {
        MainApplication app = MainApplication.getInstance();
        BusinessUnlockViewModel<Payload> viewModel =
                new BusinessUnlockViewModel<>(app, new BusinessUnlockRepository(app));
        // The code goes to the server through the repository, and the answer arrives later on the
        // view model's LiveData.
        viewModel.submitUnlockCode("WRONG-42");

        long end = System.currentTimeMillis() + 15000;
        Result2 output = viewModel.getOutputLiveData().getValue();
        // Earlier values on the LiveData may be other Result2 kinds, so the loop idles the main
        // looper until a ConsumableEvent appears or 15 seconds pass.
        while (!(output instanceof ConsumableEvent) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            output = viewModel.getOutputLiveData().getValue();
        }
        assertTrue(output instanceof ConsumableEvent);
        // consume() yields the error string resource for an invalid code, and the affiliation flag
        // is still off afterwards.
        assertEquals(ErrorStrings.invalid_business_unlock_code, ((ConsumableEvent<?>) output).consume());
        assertFalse(BusinessUtils.isAffiliationEnabled());
    }
}
