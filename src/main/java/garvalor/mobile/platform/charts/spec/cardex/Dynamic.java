package garvalor.mobile.platform.charts.spec.cardex;

/**
 * Fling physics of the cardex: a position and a velocity (per second) advanced by the subclass on
 * each update with the milliseconds elapsed since the previous one.
 */
public abstract class Dynamic {
	protected float mPosition;
	protected float mVelocity;
	private long mLastTime;

	public void setState(float position, float velocity, long now) {
		mPosition = position;
		mVelocity = velocity;
		// This resets the clock, so the next update measures its elapsed time from now.
		mLastTime = now;
	}

	public float getPosition() {
		return mPosition;
	}

	public float getVelocity() {
		return mVelocity;
	}

	public void update(long now) {
		// dt is the number of milliseconds since the previous update or setState.
		int dt = (int) (now - mLastTime);
		mLastTime = now;
		// The subclass advances the position and velocity by dt.
		onUpdate(dt);
	}

	/** At rest once the velocity is below velocityTolerance (positions are not bounded here). */
	public boolean isAtRest(float velocityTolerance, float positionTolerance) {
		return Math.abs(mVelocity) < velocityTolerance;
	}

	protected abstract void onUpdate(int dt);
}
