/*
 * Exercises ZGJManager against a ZgjSealDevice put in reach through SealDevices, on a plain
 * Robolectric activity. setUp builds the manager with a connection callback, a RecordingListen for
 * seal events and a LiveEventBus observer for dialog texts. All three feed static queues that next
 * reads, running the main looper while the device answers on other threads. The first test
 * connects, checks that a press is refused while locked, unlocks, presses once, locks again and
 * closes. The second takes the device out of reach and checks that each command is refused.
 */
package com.dratetro.DigitalTrust.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.dratetro.DigitalTrust.bean.ZGJBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.livedata.Common;
import com.dratetro.DigitalTrust.livedata.LiveEvent;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.shjysoft.zgj.listen.UseSealListen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.device.SealDevices;
import standin.device.ZgjSealDevice;

@RunWith(RobolectricTestRunner.class)
public class ZGJManagerTest {

    /** Each test's activity gets its own ZGJManager; the answers land in shared queues. */
    private static final BlockingQueue<Object[]> connResults = new LinkedBlockingQueue<>();
    /**
     * Seal callbacks are kept as "name:fields" strings, so order and content are checked with one
     * equals.
     */
    private static final BlockingQueue<String> sealEvents = new LinkedBlockingQueue<>();
    private static final BlockingQueue<String> dialogs = new LinkedBlockingQueue<>();

    /**
     * Keeps only DIALOG_SHOW events, whose object is the dialog text.
     */
    private final Observer<LiveEvent> dialogObserver = event -> {
        if (event.getType() == Common.DIALOG_SHOW) {
            dialogs.add((String) event.getObject());
        }
    };
    private ZgjSealDevice machine;
    private ZGJManager manager;

    @Before
    public void setUp() {
        // The queues are static and outlive a test, so each setUp empties them.
        connResults.clear();
        sealEvents.clear();
        dialogs.clear();
        machine = SealDevices.putInReach(new ZgjSealDevice("ZGJ-MS", "A1:B2:C3:D4:E5:F6"));
        // The same address as the device's, written without colons: "A1:B2:C3:D4:E5:F6" becomes
        // "A1B2C3D4E5F6".
        RequestConfiger.macAddress = "A1B2C3D4E5F6";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The connection callback queues [connected, bean] pairs, which next reads in arrival
        // order.
        manager = ZGJManager.init(activity, (connected, bean) -> connResults.add(new Object[]{connected, bean}), "ZGJ");
        manager.setUseSealListen(new RecordingListen());
        manager.initDevice();
        // observeForever stays registered until it is removed, which tearDown does.
        LiveEventBus.get(Common.KEY, LiveEvent.class).observeForever(dialogObserver);
    }

    @After
    public void tearDown() {
        LiveEventBus.get(Common.KEY, LiveEvent.class).removeObserver(dialogObserver);
        // Removes the device so the next test starts with none in reach.
        SealDevices.clear();
    }

    @Test
    public void stampsOnlyWhileUnlocked() {
        manager.connectionBLE();
        Object[] connected = next(connResults);
        assertTrue((Boolean) connected[0]);
        // Besides the callback, the shared flag and the device itself must both report the link.
        assertTrue(RequestConfiger.linkBlueConnection);
        assertTrue(machine.isConnected());

        // A stamp while the machine is locked is refused and reported as illegal use.
        assertFalse(machine.press());
        // The refused press shows up as sealIllegalUse carrying the device's LOCKED code.
        assertEquals("sealIllegalUse:" + ZgjSealDevice.LOCKED, next(sealEvents));
        assertEquals(0, machine.getStampsDone());

        manager.unLock();
        assertEquals("设备已解锁", next(dialogs));
        assertFalse(machine.isLocked());

        // SealCrdinary answers on the connection callback, expected true, before the press.
        manager.SealCrdinary();
        Object[] unlocked = next(connResults);
        assertTrue((Boolean) unlocked[0]);
        assertTrue(machine.press());
        // A successful press yields handBack and then autoLoction, in that order.
        assertEquals("handBack:1:1", next(sealEvents));
        assertEquals("autoLoction:01:1", next(sealEvents));
        assertEquals(1, machine.getStampsDone());

        manager.lock();
        assertEquals("设备已锁定", next(dialogs));
        assertFalse(machine.press());
        assertEquals("sealIllegalUse:" + ZgjSealDevice.LOCKED, next(sealEvents));
        assertEquals(1, machine.getStampsDone());

        manager.closeBLE();
        // The link flag clears later, so the test waits up to 5 s for it.
        idleUntil(() -> !RequestConfiger.linkBlueConnection);
        assertFalse(machine.isConnected());
    }

    @Test
    public void refusesWhenTheMachineIsNotReached() {
        SealDevices.takeOutOfReach(machine);
        manager.connectionBLE();
        Object[] result = next(connResults);
        assertFalse((Boolean) result[0]);
        // The failure bean carries the device's NOT_FOUND code.
        assertEquals(ZgjSealDevice.NOT_FOUND, ((ZGJBean) result[1]).getErrorCode());
        assertFalse(RequestConfiger.linkBlueConnection);

        // Without a link every command is refused.
        manager.unLock();
        // Without a link, unlock and lock report different texts.
        assertEquals("解锁失败", next(dialogs));
        manager.lock();
        assertEquals("设备未连接", next(dialogs));
        assertTrue(machine.isLocked());
    }

    /** The next answer, letting the main looper run until it comes (the machine works on other threads). */
    private static <T> T next(BlockingQueue<T> queue) {
        // Waits up to 5 s; each round idles the main looper so callbacks posted there run, then
        // polls the queue for 10 ms.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                T item = queue.poll(10, TimeUnit.MILLISECONDS);
                if (item != null) {
                    return item;
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        // Fails with "no answer" once the 5 s deadline passes.
        throw new AssertionError("no answer");
    }

    /**
     * Same 5 s deadline, but checks the condition first and sleeps 10 ms between idles.
     */
    private static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records only autoLoction, handBack and sealIllegalUse; the other callbacks are ignored.
     */
    private static class RecordingListen implements UseSealListen {
        @Override
        public void autoStamp(String json) {
        }

        @Override
        public void autoLoction(String json) {
            ZGJBean bean = JSON.parseObject(json, ZGJBean.class);
            // Content and status from the JSON, for example "autoLoction:01:1" after one press.
            sealEvents.add("autoLoction:" + bean.getContent() + ":" + bean.getStatus());
        }

        @Override
        public void automaticMove(String json) {
        }

        @Override
        public void automaticStatic(String json) {
        }

        @Override
        public void handBack(int sealStatus, String json) {
            sealEvents.add("handBack:" + sealStatus + ":" + JSON.parseObject(json, ZGJBean.class).getStatus());
        }

        @Override
        public void sealIllegalUse(String json) {
            sealEvents.add("sealIllegalUse:" + JSON.parseObject(json, ZGJBean.class).getErrorCode());
        }

        @Override
        public void tiltGive(String json) {
        }
    }
}
