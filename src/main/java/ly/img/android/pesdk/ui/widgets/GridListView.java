package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.EmptyAdapter;

/**
 * A list view for displaying {@link ly.img.android.pesdk.ui.adapter.ImageListAdapter} like data items.
 */
@SuppressWarnings({ "WeakerAccess", "unchecked" })
public class GridListView extends RecyclerView {
  // == Global Values ==
  private static final int DEFAULT_COLUMN_SIZE_IN_DP = 48;



  public GridListView(Context context) {
    this(context, null);
  }


  public GridListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public GridListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray tyArr = null;

    if (attrs != null) {
      tyArr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GridListView, defStyleAttr, 0);
    }

    int spanSize = -1;
    if (tyArr != null) {
      spanSize = tyArr.getDimensionPixelSize(R.styleable.GridListView_spanSize, -1);
      tyArr.recycle();
    }

    setHasFixedSize(true);
    setAdapter(new EmptyAdapter());
    GridAutofitLayoutManager gridAutofitLayoutManager = new GridAutofitLayoutManager(getContext(), spanSize);
    gridAutofitLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    setLayoutManager(gridAutofitLayoutManager);
    setItemAnimator(null);
  }


  @Override
  protected void onDetachedFromWindow() {
    setAdapter(null);
    super.onDetachedFromWindow();
  }


  /**
   * @see RecyclerView#setAdapter(RecyclerView.Adapter)
   */
  @Override
  public void setAdapter(Adapter adapter) {
    super.setAdapter(adapter);
  }

  public class GridAutofitLayoutManager extends GridLayoutManager {
    private int columnSize;
    private boolean columnSizeChanged = true;


    /**
     * Initializes the GridLayoutManager
     *
     * @param context to get the g column size
     */
    public GridAutofitLayoutManager(Context context, int columnSize) {
      super(context, 1);
      /**
       * Falls back to a column size of
       * {@value #DEFAULT_COLUMN_SIZE_IN_DP} dp if no positive size is given.
       */
      setColumnWidth(checkedColumnWidth(context, columnSize));
    }


    /**
     * Sets the size of the columns in pixels.
     *
     * @param newColumnWidth the column width in pixels
     */
    public void setColumnWidth(int newColumnWidth) {
      if (newColumnWidth > 0 && newColumnWidth != columnSize) {
        columnSize = newColumnWidth;
        columnSizeChanged = true;
      }
    }


    @Override
    public void onLayoutChildren(Recycler recycler, State state) {
      int width = getWidth();
      int height = getHeight();

      if (columnSizeChanged && columnSize > 0 && width > 0 && height > 0) {
        int totalSpace;
        if (getOrientation() == VERTICAL) {
          totalSpace = width - getPaddingRight() - getPaddingLeft();
        } else {
          totalSpace = height - getPaddingTop() - getPaddingBottom();
        }
        int spanCount = Math.max(1, totalSpace / columnSize);
        setSpanCount(spanCount);
        columnSizeChanged = false;
      }
      super.onLayoutChildren(recycler, state);
    }

    /**
     * Replaces a column size that is not positive with {@value DEFAULT_COLUMN_SIZE_IN_DP} DP
     *
     * @param context the Android context
     * @return the measured columns size
     */
    private int checkedColumnWidth(Context context, int columnSize) {
      if (columnSize <= 0) {
        columnSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_COLUMN_SIZE_IN_DP, context
          .getResources().getDisplayMetrics()));
      }
      return columnSize;
    }
  }
}
