/*
 * Listener for card-reader events that adds magnetic swipe results and cancellation of opening the
 * reader to the EMV controller callbacks.
 */
package com.calrotia.facilitate.service.newlandpos;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.swiper.SwipResult;

public interface TransferListener extends EmvControllerListener{
	/**响应刷卡*/
	void onSwipMagneticCard(SwipResult swipResult);
	/**响应取消打开刷卡器*/
	void onOpenCardreaderCanceled();
}
