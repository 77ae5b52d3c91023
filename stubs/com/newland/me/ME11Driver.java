// Stand-in for the Newland ME11 audio reader SDK: the driver named "com.newland.me.ME11Driver". connect() gives a
// simulated ME11 in the jack holding the card of com.calrotia.stubs.TestCard (chip card when card.ic55 is set).
package com.newland.me;

import android.content.Context;

import com.calrotia.stubs.TestCard;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.tlv.TLVPackage;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ME11Driver {
    public String getVersion() {
        return "ME11-1.0.0";
    }

    /**
     * The context and the connection parameters are ignored: this stub never fails to connect and
     * hands back a simulated reader at once, with no audio-jack link behind it.
     */
    public Device connect(Context ctx, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
        return new ME11(listener);
    }

    private static class ME11 implements Device {
        private final DeviceEventListener<ConnectionCloseEvent> listener;
        private boolean alive = true;
        private byte[] pik, tdk, mak;

        ME11(DeviceEventListener<ConnectionCloseEvent> listener) {
            this.listener = listener;
        }

        public DeviceInfo getDeviceInfo() {
            return new DeviceInfo(TestCard.sn());
        }

        public boolean isAlive() {
            return alive;
        }

        public void loadWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue) throws Exception {
            if (key.length != 16) throw new IllegalArgumentException("key length " + key.length);
            if (type == WorkingKeyType.PININPUT) pik = key;
            else if (type == WorkingKeyType.DATAENCRYPT) tdk = key;
            else mak = key;
        }

        public ME11SwipResult swipCard(byte[] bcdTime, long timeout, TimeUnit unit) throws Exception {
            if (!alive) throw new IllegalStateException("device closed");
            if (TestCard.isIc())
                return new ME11SwipResult(new ModuleType[]{ModuleType.COMMON_ICCARD}, null, null, null, null);
            byte[] t3 = TestCard.track3().length() > 0 ? TestCard.track3().getBytes() : null;
            return new ME11SwipResult(new ModuleType[]{ModuleType.COMMON_SWIPER}, null, TestCard.track2().getBytes(), t3,
                    new SwipResult.Account(TestCard.pan()));
        }

        /**
         * This stub goes straight to onRequestOnline and calls none of the PIN-entry,
         * application-selection, confirmation or fallback callbacks that the listener declares.
         */
        public void startEmv(BigDecimal amount, final EmvControllerListener l) {
            TLVPackage tags = TLVPackage.parse(TestCard.unhex(TestCard.ic55()));
            String cents = String.format("%012d", amount.movePointRight(2).longValue());
            if (tags.getValue(0x9F02) == null) tags.append(0x9F02, TestCard.unhex(cents));
            if (tags.getValue(0x9A) == null) tags.append(0x9A, TestCard.unhex(new SimpleDateFormat("yyMMdd").format(new Date())));
            if (tags.getValue(0x9C) == null) tags.append(0x9C, new byte[]{0});
            final EmvTransInfo info = new EmvTransInfo(TestCard.pan(), TestCard.panSeq(), TestCard.trackBcd(TestCard.track2()), tags);
            EmvTransController ctrl = new EmvTransController() {
                boolean done;

                public void cancelEmv() {
                    done = true;
                }

                public void secondIssuance(SecondIssuanceRequest request) {
                    if (done) return;
                    done = true;
                    try {
                        l.onEmvFinished("00".equals(request.getAuthorisationResponseCode()), info);
                    } catch (Exception e) {
                        error(this, l, e);
                    }
                }
            };
            try {
                l.onRequestOnline(ctrl, info);
            } catch (Exception e) {
                error(ctrl, l, e);
            }
        }

        private void error(EmvTransController c, EmvControllerListener l, Exception e) {
            try {
                l.onError(c, e);
            } catch (Exception ignored) {
            }
        }

        public byte[] encryptPin(WorkingKey key, String pin, String acctNo) throws Exception {
            if (pik == null) throw new IllegalStateException("no PIN key loaded");
            return TestCard.encPinBlock(pin, acctNo, pik);
        }

        public void destroy() {
            alive = false;
            if (listener != null) listener.onEvent(new ConnectionCloseEvent(null), listener.getUIHandler());
        }
    }
}
