package org.valrenor.belote.ui;

import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part, on the test side (registered in robolectric.properties): Robolectric's
 * SurfaceView holder has no Surface and no Canvas. As on a device, this holder's surface turns
 * valid once the host lays the view out (emitSurfaceChanged), and one thread at a time may lock
 * its canvas.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private final ReentrantLock lock = new ReentrantLock();
		private Surface surface = released();

		private Surface released() {
			Surface s = new Surface();
			s.release();
			return s;
		}

		@Override
		public void emitSurfaceChanged(int format, int width, int height) {
			surface = new Surface();
			super.emitSurfaceChanged(format, width, height);
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			lock.lock();
			return new Canvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lock.unlock();
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}
}
