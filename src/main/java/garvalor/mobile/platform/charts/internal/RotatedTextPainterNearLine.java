/*
 * Places a text label beside a base point and rotates it by any angle. The constructor reduces the
 * angle to the range [0, 360) degrees. From that angle and the near position, the unrotated text
 * rectangle is placed relative to the base point, and a pivot (a TextRoation value) is chosen.
 * calculateAcutalBounds rotates the rectangle's corners about that pivot to get axis-aligned
 * bounds. createDrawCommand translates to the same pivot and rotates by the same angle, so the
 * reported bounds match what is drawn.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.ITextPropertiesProvider;
import garvalor.mobile.platform.charts.NearTextPosition;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.RotateDrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.draw.TranslateDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.TextRoation;

public class RotatedTextPainterNearLine extends TextPainterBase {

	private NearTextPosition nearTextPosition;
	/**
	 * Stored as passed, not copied, so offset also moves the caller's PointF.
	 */
	private PointF basePoint;
	/**
	 * The normalized angle in radians, used for every sin and cos below; degreeAngle holds the
	 * same value in degrees for comparisons and for the rotate command.
	 */
	private float radianAngle;
	private float degreeAngle;

	public RotatedTextPainterNearLine(String text, Dimension textSize, ITextPropertiesProvider textProperties,
			PointF basePoint, NearTextPosition nearTextPosition, float angle) {
		super(text, textSize, textProperties);
		this.basePoint = basePoint;
		this.nearTextPosition = nearTextPosition;

		// Removes whole turns: (int)angle/360*360 is the multiple of 360 nearer zero, so 450.5
		// gives 90.5 and -390 gives -30, which the next step lifts to 330; the fractional part of
		// the angle is kept.
		degreeAngle = angle - (int)angle / 360 * 360;
		if (degreeAngle < 0)
			degreeAngle += 360.0f;

		radianAngle = degreeAngle * (float) Math.PI / 180.0f;
	}

	@Override
	protected RectF calculateAcutalBounds() {
		PointF[] points = calculatePoints(calculateTextRoation(), initialTextRect(), radianAngle);

		// Starting from the extreme float values lets the first corner set all four edges, so the
		// result is the smallest axis-aligned box around the rotated corners.
		float left = Float.MAX_VALUE;
		float right = -Float.MAX_VALUE;
		float top = Float.MAX_VALUE;
		float bottom = -Float.MAX_VALUE;

		for (PointF point : points) {
			if (point.x < left)
				left = point.x;
			if (point.x > right)
				right = point.x;

			if (point.y < top)
				top = point.y;
			if (point.y > bottom)
				bottom = point.y;
		}

		return new RectF(left, top, right, bottom);
	}

	
	/**
	 * The four corner formulas rotate the rectangle about its own center with the usual matrix in
	 * y-down screen coordinates; the shift then turns this into a rotation about the pivot named
	 * by textRoation. Example: rect (0,0,100,20) at 90 degrees with CenterCenter gives corners
	 * (60,-40), (60,60), (40,60), (40,-40), a box 20 wide and 100 tall around the unchanged center
	 * (50,10).
	 */
	private PointF[] calculatePoints(TextRoation textRoation, RectF initialTextRect, float radianAngle) {
		float x0 = initialTextRect.width() / 2.0f;
		float y0 = initialTextRect.height() / 2.0f;
		float sin = (float) Math.sin(radianAngle);
		float cos = (float) Math.cos(radianAngle);

		float initialLeft = initialTextRect.left;
		float initialTop = initialTextRect.top;
		float initialRight = initialTextRect.right;
		float initialBottom = initialTextRect.bottom;

		ArrayList<PointF> list = new ArrayList<PointF>();

		// LeftTop
		list.add(new PointF(initialLeft + x0 * (1 - cos) + y0 * sin, initialTop + y0 * (1 - cos) - x0 * sin));
		// RightTop
		list.add(new PointF(initialRight + y0 * sin - x0 * (1 - cos), initialTop + x0 * sin + y0 * (1 - cos)));
		// RightBottom
		list.add(new PointF(initialRight - y0 * sin - x0 * (1 - cos), initialBottom - y0 * (1 - cos) + x0 * sin));
		// LeftBottom
		list.add(new PointF(initialLeft - y0 * sin + x0 * (1 - cos), initialBottom - y0 * (1 - cos) - x0 * sin));

		// Each shift is (I - R)(pivot - center). For LeftCenter the pivot lies x0 left of center,
		// giving (-x0(1 - cos), x0 sin); at 90 degrees with x0 = 50 that is (-50, 50).
		PointF shift;
		switch (textRoation) {

		case LeftTop:
			shift = new PointF(-x0 * (1 - cos) - y0 * sin, -y0 * (1 - cos) + x0 * sin);
			break;

		case CenterTop:
			shift = new PointF(-y0 * sin, -y0 * (1 - cos));
			break;

		case RightTop:
			shift = new PointF(x0 * (1 - cos) - y0 * sin, -y0 * (1 - cos) - x0 * sin);
			break;

		case LeftCenter:
			shift = new PointF(-x0 * (1 - cos), x0 * sin);
			break;

		case CenterCenter:
			shift = new PointF();
			break;

		case RightCenter:
			shift = new PointF(x0 * (1 - cos), -x0 * sin);
			break;

		case LeftBottom:
			shift = new PointF(-x0 * (1 - cos) + y0 * sin, y0 * (1 - cos) + x0 * sin);
			break;

		case CenterBottom:
			shift = new PointF(y0 * sin, y0 * (1 - cos));
			break;

		case RightBottom:
			shift = new PointF(x0 * (1 - cos) + y0 * sin, -x0 * sin + y0 * (1 - cos));
			break;

		default:
			shift = new PointF();
			break;

		}

		for (PointF point : list) {
			point.x += shift.x;
			point.y += shift.y;
		}
		return list.toArray(new PointF[list.size()]);
	}

	/**
	 * Left and any other near position share the default branch.
	 */
	private TextRoation calculateTextRoation() {
		TextRoation textRoation;
		switch (nearTextPosition) {
		case Top:
			textRoation = calculateRotationForTopNearPosition();
			break;

		case Right:
			textRoation = calculateRotationForRightNearPosition();
			break;

		case Bottom:
			textRoation = calculateRotationForBottomNearPosition();
			break;

		default:
			textRoation = calculateRotationForLeftNearPosition();
			break;
		}
		
		return textRoation;
	}
	
	/**
	 * The pivot is the vertical edge that the matching calculateLeftTopPoint method puts at the
	 * base point: at 0 or 180 the text is centered, below 180 the left edge is used, and from 180
	 * up the right edge is used.
	 */
	private TextRoation calculateRotationForBottomNearPosition() {
		TextRoation textRoation;
		if (degreeAngle == 0.0f || degreeAngle == 180.0f) {
			textRoation = TextRoation.CenterCenter;
		}
		else {
			if (degreeAngle < 180.0f) {
				textRoation = TextRoation.LeftCenter;
			}
			else {
				textRoation = TextRoation.RightCenter;
			}
		}
		return textRoation;
	}

	/**
	 * At 90 and 270 the center is used; otherwise the pivot is the edge next to the base point,
	 * left when the rectangle lies to the right of it (under 90 or over 270) and right otherwise.
	 */
	private TextRoation calculateRotationForRightNearPosition() {
		TextRoation textRoation;
		if (degreeAngle == 90 || degreeAngle  == 270) {
			textRoation = TextRoation.CenterCenter;
		}
		else {
			if (degreeAngle < 90.0f || degreeAngle > 270.0f) {
				textRoation = TextRoation.LeftCenter;
			}
			else {
				textRoation = TextRoation.RightCenter;
			}
		}
		return textRoation;
	}

	/**
	 * Mirror of the bottom case: below 180 the rectangle ends at the base point, so its right edge
	 * is the pivot.
	 */
	private TextRoation calculateRotationForTopNearPosition() {
		TextRoation textRoation;
		if (degreeAngle == 0.0f || degreeAngle == 180.0f) {
			textRoation = TextRoation.CenterCenter;
		}
		else {
			if (degreeAngle < 180.0f) {
				textRoation = TextRoation.RightCenter;
			}
			else {
				textRoation = TextRoation.LeftCenter;
			}
		}
		return textRoation;
	}	
	
	private TextRoation calculateRotationForLeftNearPosition() {
		TextRoation textRoation;
		if (degreeAngle == 90 || degreeAngle  == 270) {
			textRoation = TextRoation.CenterCenter;
		}
		else {
			if (degreeAngle < 90.0f || degreeAngle > 270.0f) {
				textRoation = TextRoation.RightCenter;
			}
			else {
				textRoation = TextRoation.LeftCenter;
			}
		}
		return textRoation;
	}	
	
	/**
	 * The text rectangle before rotation, sized by width and height from the base class and placed
	 * by the near position.
	 */
	private RectF initialTextRect() {
		PointF textCornerPoint = calculateLeftTopPoint();
		RectF initialTextRect = new RectF(textCornerPoint.x, textCornerPoint.y, textCornerPoint.x + width,
				textCornerPoint.y + height);
		return initialTextRect;
	}

	private PointF calculateLeftTopPoint() {
		PointF point;
		switch (nearTextPosition) {
		case Top:
			point = calculateLeftTopPointForTopNearPosition();
			break;

		case Right:
			point = calculateLeftTopPointForRightNearPosition();
			break;

		case Bottom:
			point = calculateLeftTopPointForBottomNearPosition();
			break;

		default:
			point = calculateLeftTopPointForLeftNearPosition();
			break;
		}

		return point;
	}

	/**
	 * With 0 or 180 degrees the text is centered horizontally, and its top edge lies on the base
	 * point.
	 */
	private PointF calculateLeftTopPointForBottomNearPosition() {
		PointF point;
		if (degreeAngle == 0.0f || degreeAngle == 180.0f) {
			point = new PointF(basePoint.x - width / 2, basePoint.y);
		}
		else {
			float textCenterShift = height / 2.0f;
			if (degreeAngle < 180.0f) {
				// Example at 30 degrees with height 20: the shift is 10 * sin(30°) = 5, so the top
				// edge sits 5 above the base point; the (int) cast truncates the shift toward
				// zero.
				point = new PointF(basePoint.x, basePoint.y - (int) (textCenterShift * Math.sin(radianAngle)));
			}
			else {
				// For angles from 180 to 360, subtracting π keeps the sine non-negative, so the
				// text again rises by up to half its height.
				point = new PointF(basePoint.x - width,
						basePoint.y - (int) (textCenterShift * Math.sin(radianAngle - Math.PI)));
			}
		}

		return point;
	}

	private PointF calculateLeftTopPointForRightNearPosition() {
		PointF point;
		
		// In every branch the rectangle is centered vertically on the base point.
		float textCenterShift = height / 2.0f;
		if (degreeAngle == 90 || degreeAngle  == 270) {
			// The center ends up height/2 right of the base point, so text turned upright starts
			// at the base point.
			point = new PointF(basePoint.x - width / 2 + textCenterShift, basePoint.y - textCenterShift);
		}
		else {
			if (degreeAngle < 90.0f || degreeAngle > 270.0f) {
				// Example at 30 degrees with height 20: dx = (int)|10 * 0.5| = 5.
				float dx = (int) Math.abs(textCenterShift * Math.sin(radianAngle));
				point = new PointF(basePoint.x + dx, basePoint.y - textCenterShift);
			}
			else {
				double radianShift = radianAngle - Math.PI / 2.0;
				float dx = (int) Math.abs(textCenterShift * Math.cos(radianShift));
				point = new PointF(basePoint.x - width + dx , basePoint.y - textCenterShift);
			}
		}
		
		return point;
	}

	private PointF calculateLeftTopPointForTopNearPosition() {
		PointF point;
		if (degreeAngle == 0.0f || degreeAngle == 180.0f) {
			// Centered horizontally, with the bottom edge on the base point.
			point = new PointF(basePoint.x - width / 2, basePoint.y - height);
		}
		else {
			float textCenterShift = height / 2.0f;
			if (degreeAngle < 180.0f) {
				// The cos term lifts the text by between half and all of its height; at 60 degrees
				// with height 20 the top is 10 + 5 = 15 above the base point.
				point = new PointF(basePoint.x - width, basePoint.y - (textCenterShift + Math.abs((float) Math.cos(radianAngle) * textCenterShift)));
			}
			else {
				point = new PointF(basePoint.x, basePoint.y - (int) (textCenterShift + Math.abs(textCenterShift * Math.cos(radianAngle - Math.PI))));
			}

		}

		return point;

	}

	/**
	 * Mirror of the right case: the rectangle lies left of the base point and is centered on it
	 * vertically.
	 */
	private PointF calculateLeftTopPointForLeftNearPosition() {
		PointF point;
		float textCenterShift = height / 2.0f;
		if (degreeAngle == 90 || degreeAngle  == 270) {
			point = new PointF(basePoint.x - width / 2 - textCenterShift, basePoint.y - textCenterShift);
		}
		else {
			if (degreeAngle < 90.0f || degreeAngle > 270.0f) {
				// The whole width plus |sin| times half the height, to the left of the base point.
				float dx = -(width + Math.abs((float) Math.sin(radianAngle) * textCenterShift));
				point = new PointF(basePoint.x + dx , basePoint.y - textCenterShift);
			}
			else {
				double radianShift = radianAngle - Math.PI / 2.0;
				float dx = -(Math.abs((float) Math.cos(radianShift) * textCenterShift));
				point = new PointF(basePoint.x + dx, basePoint.y - textCenterShift);
			}
		}
		
		return point;
	}

	@Override
	public void offset(float dx, float dy) {
		// The base point is the only positional state, so moving it and running calculateBounds
		// again is enough.
		basePoint.x += dx;
		basePoint.y += dy;
		calculateBounds();
	}

	@Override
	public DrawCommand createDrawCommand(DrawColor drawColor) {
		RectF initialTextRect = initialTextRect();

		PointF zeroPoint = new PointF();
		float left = initialTextRect.left;
		float top = initialTextRect.top;
		float width = initialTextRect.width();
		float height = initialTextRect.height();
		float centerX = initialTextRect.centerX();
		float centerY = initialTextRect.centerY();

		// The same pivot as in calculatePoints; an unlisted value leaves zeroPoint at (0,0), so
		// the rectangle keeps absolute coordinates.
		switch (calculateTextRoation()) {

		case LeftTop:
			zeroPoint.set(left, top);
			break;

		case CenterTop:
			zeroPoint.set(centerX, top);
			break;

		case RightTop:
			zeroPoint.set(left + width, top);
			break;

		case LeftCenter:
			zeroPoint.set(left, centerY);
			break;

		case CenterCenter:
			zeroPoint.set(centerX, centerY);
			break;

		case RightCenter:
			zeroPoint.set(left + width, centerY);
			break;

		case LeftBottom:
			zeroPoint.set(left, top + height);
			break;

		case CenterBottom:
			zeroPoint.set(centerX, top + height);
			break;

		case RightBottom:
			zeroPoint.set(left + width, top + height);
			break;

		default:
			break;
		}

		// The rectangle is made relative to the pivot, so the translate below carries it back to
		// its place.
		initialTextRect.offset(-zeroPoint.x, -zeroPoint.y);

		DrawCommand container = new ContainerDrawCommand();
		DrawCommand stateCommand = new SaveStateDrawCommand();
		stateCommand.addChildCommand(new TranslateDrawCommand(zeroPoint.x, zeroPoint.y));
		// Translating before rotating turns the text about the pivot, not about the canvas origin;
		// the save-state command keeps both transforms away from later drawing.
		stateCommand.addChildCommand(new RotateDrawCommand(degreeAngle));
		stateCommand.addChildCommand(createDrawCommandInternal(initialTextRect, drawColor));
		container.addChildCommand(stateCommand);

		return container;

	}
}
