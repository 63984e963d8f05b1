/*
 * Drawable that paints a list of parsed paths, each with an optional colour, and resizes them to
 * fit its bounds. setPaths parses the strings into originalPaths, then updateBoundsFromPaths
 * measures their union to set offset, width, height and any unset intrinsic size. setBounds
 * rescales originalPaths by new size over intrinsic size and measures again. draw paints straight
 * to the canvas when the paint is opaque; otherwise it draws the paths into a cached bitmap,
 * redrawn only when bitmapDirty is set, and draws that bitmap with the paint's alpha.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PathShapeDrawable extends BasePaintDrawable
{
	/**
	 * Kept beside originalPaths and passed with them to PathHelper.scalePaths.
	 */
	public List<String> pathStrings;
	/**
	 * The drawn list; it is the same list as originalPaths until setBounds replaces it with a
	 * scaled copy.
	 */
	public List<Path> paths;
	public List<Path> originalPaths;
	public List<Integer> colors;
	public int intrinsicWidth;
	public int intrinsicHeight;
	public int width = 1;
	public int height =1;
	/**
	 * Top-left of the measured path extent, subtracted when drawing so the shape starts at the
	 * bounds' corner.
	 */
	public int offsetX = 0;
	public int offsetY = 0;

	public Bitmap bitmap;
	public boolean bitmapDirty;

	/**
	 * Scratch region shared by every instance; each setPath call overwrites it, and maxRegion is a
	 * clip spanning the whole int range so no path area is cut off.
	 */
	public static final Region emptyRegion = new Region();
	public static final Region maxRegion = new Region(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

	public PathShapeDrawable()
	{
		super();
	}

	public final void ensureBitmapSize(int width, int height)
	{
		// Reallocates only on a size change and marks the new bitmap dirty; Bitmap.createBitmap
		// throws for a zero width or height.
		if (bitmap == null || width != bitmap.getWidth() || height != bitmap.getHeight())
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmapDirty = true;
		}
	}

	public void setDimensions(int offsetX, int offsetY, int width, int height)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		// Sets measured and intrinsic size together, so later rescaling is relative to these
		// dimensions; super.setBounds skips the rescale.
		this.intrinsicWidth = width;
		this.height = height;
		this.intrinsicHeight = height;
		Rect bounds = getBounds();
		super.setBounds(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
	}

	public final void drawPaths(Canvas canvas)
	{
		// Crop the drawing area to get rid of extra space
		canvas.translate(-offsetX, -offsetY);
		// setColor also replaces the paint's alpha, so the alpha is saved here and restored after
		// the loop.
		int alpha = paint.getAlpha();

		if (paths != null)
		{
			for (int i = 0; i < paths.size(); i++)
			{
				// A path past the end of the colour list keeps whatever colour the paint last had.
				if (colors != null && i < colors.size())
					paint.setColor(colors.get(i));
				canvas.drawPath(paths.get(i), paint);
			}
			paint.setAlpha(alpha);
		}
	}

	@Override
	public void draw(@NonNull Canvas canvas)
	{
		Rect bounds = getBounds();

		int boundWidth = bounds.width();
		int boundHeight = bounds.height();
		int alpha = paint.getAlpha();

		// At alpha below 255 the paths are composited into a bitmap first, so the alpha is applied
		// once to the whole shape rather than to each path.
		if (alpha == 255)
		{
			canvas.save();
			{
				canvas.translate(bounds.left-offsetX, bounds.top-offsetY);
				if (paths != null)
				{
					for (int i = 0; i < paths.size(); i++)
					{
						if (colors != null && i < colors.size())
							paint.setColor(colors.get(i));
						canvas.drawPath(paths.get(i), paint);
					}
					paint.setAlpha(alpha);
				}
			}
			canvas.restore(); // Restore to the state before the paths offset was applied
		}
		else
		{
			ensureBitmapSize(boundWidth, boundHeight);

			// The cached bitmap is reused while bitmapDirty is clear; setPaths, setColors and a
			// new bitmap size set it.
			if (bitmapDirty)
			{
				bitmap.eraseColor(Color.TRANSPARENT);
				drawPaths(new Canvas(bitmap));
				bitmapDirty = false;
			}

			canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
		}
	}

	/**
	 * Takes each path's integer bounds via Region.setPath and unions them; e.g. paths spanning x
	 * 10..50 and 30..80 give offsetX 10 and width 70. Returns false and forces a 1x1 size when
	 * there are no paths or the union has no area, and an unset intrinsic size then becomes 1.
	 */
	public boolean updateBoundsFromPaths()
	{
		Integer constraintLeft = null;
		Integer constraintBottom = null;
		Integer constraintRight = null;
		Integer constraintTop = null;

		if (paths != null)
		{
			for (Path path : paths)
			{
				emptyRegion.setPath(path, maxRegion);
				Rect r = emptyRegion.getBounds();
				constraintTop = Math.min(constraintTop == null ? r.top : constraintTop, r.top);
				constraintLeft = Math.min(constraintLeft == null ? r.left : constraintLeft, r.left);
				constraintRight = Math.max(constraintRight == null ? r.right : constraintRight, r.right);
				constraintBottom = Math.max(constraintBottom == null ? r.bottom : constraintBottom, r.bottom);
			}
		}

		this.offsetX = constraintLeft == null ? 0 : constraintLeft;
		this.offsetY = constraintTop == null ? 0 : constraintTop;
		this.width = constraintRight == null ? 0 : constraintRight - offsetX;
		this.height = constraintBottom == null ? 0 : constraintBottom - offsetY;
		// Path shapes without defined intrinsic dimensions
		// derive them from the path bounds here
		if (this.intrinsicWidth == 0)
			this.intrinsicWidth = width;
		if (this.intrinsicHeight == 0)
			this.intrinsicHeight = height;

		Rect bounds = getBounds();

		// Paths were empty or have no area
		if (width == 0 || height == 0)
		{
			// So long as we don't have an intrinsic size to scale with, our height/width should be 1 to be reported
			if (this.intrinsicWidth == 0)
				this.intrinsicWidth = 1;
			if (this.intrinsicHeight == 0)
				this.intrinsicHeight = 1;

			this.height = 1;
			this.width = 1;

			return false;
		}
		else
		{
			// Keeps left and top and calls super, so this does not re-enter the rescaling
			// setBounds.
			super.setBounds(bounds.left, bounds.top, bounds.left+width, bounds.top+height);
			return true;
		}
	}

	public void setColors(int... colors)
	{
		this.colors = new ArrayList<>();
		for (int color : colors)
			this.colors.add(color);
		bitmapDirty = true;
	}

	public boolean setPaths(String... pathsStrings)
	{
		// Cleared so updateBoundsFromPaths takes the intrinsic size from the new paths.
		intrinsicHeight = 0;
		intrinsicWidth = 0;

		this.pathStrings = new ArrayList<>();
		paths = originalPaths = new ArrayList<>();
		for (String pathString : pathsStrings)
		{
			pathStrings.add(pathString);
			this.originalPaths.add(PathHelper.parsePath(pathString));
		}
		bitmapDirty = true;
		return updateBoundsFromPaths();
	}

	public void scaleToHeight(int height)
	{
		Rect bounds = getBounds();
		// Scales all four edges, left and top included; e.g. bounds 0,0,40,20 with height 60 gives
		// scale 3 and bounds 0,0,120,60.
		float scale = height*1.0f / bounds.height();
		setBounds((int)(bounds.left*scale), (int)(bounds.top*scale), (int)(bounds.right*scale), (int)(bounds.bottom*scale));
	}

	public void scaleToWidth(int width)
	{
		Rect bounds = getBounds();
		float scale = width*1.0f / bounds.width();
		setBounds((int)(bounds.left*scale), (int)(bounds.top*scale), (int)(bounds.right*scale), (int)(bounds.bottom*scale));
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		int newWidth = right-left;
		int newHeight = bottom-top;

		// With no paths, or with the size unchanged, the bounds move without any rescale.
		if (originalPaths == null || originalPaths.size() <= 0 || (newWidth == width && newHeight == height))
		{
			super.setBounds(left, top, right, bottom);
			return;
		}

		int oldOffsetX = offsetX;
		int oldOffsetY = offsetY;

		// Always scales originalPaths against intrinsic size, so repeated resizes start from the
		// same source; e.g. intrinsic width 24 and new width 48 gives scale 2.
		float newScaleX = newWidth*1.0f / intrinsicWidth;
		float newScaleY = newHeight*1.0f / intrinsicHeight;

		paths = PathHelper.scalePaths(newScaleX, newScaleY, originalPaths, pathStrings);
		super.setBounds(left, top, right, bottom);
		// If the scaled paths have no area, the requested size is kept and the old offset is
		// scaled by the same ratio instead of being measured.
		if (!updateBoundsFromPaths())
		{
			this.width = newWidth;
			this.height = newHeight;

			offsetX = (int) (oldOffsetX * 1.0f * newWidth / intrinsicWidth);
			offsetY = (int) (oldOffsetY * 1.0f * newHeight / intrinsicHeight);

			super.setBounds(left, top, right, bottom);
		}
	}

	@Override
	public void setBounds(@NonNull Rect bounds)
	{
		setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
}
