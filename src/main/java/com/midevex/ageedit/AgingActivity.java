/*
 * Scales the picked image to the screen width and three quarters of the screen height, then runs
 * the platform face detector on it to place eye, mouth and chin points. Those points appear as
 * markers on an inner view, and the user drags them with a zoomed preview under the finger. When
 * the done item is picked, the view stacks texture overlays over the face using multiply blending,
 * passes the result through a bitmap mesh, stores it in ImageHolder.resultBitmap and opens
 * UglyAgeBoothActivity. The activity and the view share state through activity fields: target
 * size, detected eye points, faceFound and resultMode. The static sourceBitmap must be set before
 * detectFaces builds the view, because the view's constructor reads it.
 */
package com.midevex.ageedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.FaceDetector;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.midevex.ageedit.utils.ConnectionDetector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AgingActivity extends AppCompatActivity {
	
	/**
	 * Set in the view constructor as the aged bitmap size divided by the grid counts, in integer
	 * steps; for example, a width of 1080 over 20 columns gives 54.
	 */
	int meshCellWidth;
	int meshCellHeight;
	int viewWidth;
	int viewHeight;
	int screenHeight;
	int screenWidth;
	/**
	 * Size the selected image is scaled to: the full screen width and three quarters of the screen
	 * height. A 1080 by 1920 screen gives 1080 by 1440.
	 */
	int targetWidth;
	int targetHeight;
	
	static Bitmap sourceBitmap;
	
	/**
	 * Derived in drawDarkFace from the marker positions: the horizontal eye spacing and the chin's
	 * drop below the eye line. Every mask method sizes its box from these values, so they must be
	 * set first.
	 */
	float faceWidth;
	float faceHeight;
	/**
	 * Filled by detectFaces from the detector's midpoint and eye distance; the view copies them
	 * only when faceFound is true.
	 */
	float leftEyeX;
	float leftEyeY;
	float rightEyeY;
	float rightEyeX;
	String lefteyeXText;
	String lefteyeYText;
	
	private ConnectionDetector connectionDetector;
	private Boolean isConnected = false;
	
	/**
	 * Distance between the eyes reported for the face; it also places the mouth and chin one and
	 * two such distances below the midpoint.
	 */
	float eyeDistance;
	
	AgingActivity.AgingView agingView;
	RelativeLayout agingLayout;
	/**
	 * Reassigned on every preview draw, and reused by the eye magnifier branches that run in the
	 * same draw.
	 */
	Bitmap eyeMarker;
	Bitmap eyeMagnifier;
	Bitmap mouthMagnifier;
	PointF faceMidPoint;
	Toolbar toolbar;
	/**
	 * 0 shows the draggable marker preview; 1 makes onDraw render the aged result instead.
	 */
	int resultMode = 0;
	static Bitmap agedBitmap;
	/**
	 * 20 by 20 cells need 21 by 21 = 441 vertices, so each vertex array below holds 882 floats as
	 * x,y pairs.
	 */
	int gridColumns = 20;
	int gridRows = 20;
	
	int gridPointCount = (gridColumns + 1) * (gridRows + 1);
	/**
	 * All three arrays start as the same even grid; drawDarkFace passes meshVerts to
	 * drawBitmapMesh.
	 */
	float[] meshVerts = new float[gridPointCount * 2];
	float[] meshVertsBackup = new float[gridPointCount * 2];
	float[] meshVertsCopy = new float[gridPointCount * 2];
	
	boolean faceFound = false;
	
	/**
	 * Stores one vertex as an x,y pair at slots index*2 and index*2+1. Index 22, which is column 1
	 * of row 1 with 21 vertices per row, goes to slots 44 and 45.
	 */
	void setMeshVertex(float[] verts, int index, float x, float y)
	{
		verts[index * 2 + 0] = x;
		verts[index * 2 + 1] = y;
	}
	
	/**
	 * Builds a banner from the ad unit id string resource and makes its container visible before
	 * loading. Any exception here is caught and ignored, so the editor still opens.
	 */
	private void addBannerAd() {
		try {
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
			
			// Add the AdView to the view hierarchy.
			FrameLayout bannerContainer = findViewById(R.id.banner_aging);
			bannerContainer.setVisibility(View.VISIBLE);
			bannerContainer.addView(adView);
			
			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			
			// Start loading the ad.
			adView.loadAd(adRequest);
		}
		catch (Exception e){}
	}
	
	/**
	 * Copies sourceBitmap into an RGB_565 bitmap, the pixel format the platform FaceDetector works
	 * on, finds up to five faces, and then adds the view to the layout. Nothing is added if
	 * sourceBitmap is null.
	 */
	private void detectFaces() {
		
		if (AgingActivity.sourceBitmap != null) {
			
			int NUMBER_OF_FACE = 5;
			// The detector size matches sourceBitmap, because onCreate scales that bitmap to
			// exactly targetWidth by targetHeight.
			FaceDetector detector = new FaceDetector(targetWidth, targetHeight, NUMBER_OF_FACE);
			FaceDetector.Face[] faces = new FaceDetector.Face[NUMBER_OF_FACE];
			
			Paint p = new Paint();
			p.setDither(true);
			Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
			Canvas c = new Canvas();
			c.setBitmap(bitmap);
			c.drawBitmap(AgingActivity.sourceBitmap, 0, 0, p);
			
			int numFaces = detector.findFaces(bitmap, faces);
			
			// Allocated even when no face is found; the view reads it only when faceFound is true.
			faceMidPoint = new PointF();
			
			if (numFaces > 0) {
				faceFound = true;
				// Each face overwrites the same fields, so the values left are those of the last
				// face in the array.
				for (int i = 0; i < numFaces; i++) {
					FaceDetector.Face f = faces[i];
					f.getMidPoint(faceMidPoint);
					eyeDistance = f.eyesDistance();
					// The eyes are set half the eye distance either side of the midpoint at the
					// same height. A midpoint of (500, 600) with a distance of 120 gives (440,
					// 600) and (560, 600).
					leftEyeX = faceMidPoint.x - eyeDistance / 2;
					leftEyeY = faceMidPoint.y;
					rightEyeX = faceMidPoint.x + eyeDistance / 2;
					rightEyeY = faceMidPoint.y;
				}
				// The view is built only after the face fields are set, because its constructor
				// chooses between detected and fallback positions using them.
				agingView = new AgingView(getApplicationContext());
				agingLayout.addView(agingView);
			}
			else
			{
				agingView = new AgingView(getApplicationContext());
				agingLayout.addView(agingView);
			}
			
			
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_aging);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		// Overwrites the resource metrics with the real display size, which screenWidth and
		// screenHeight then take.
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		connectionDetector = new ConnectionDetector(getApplicationContext());
		isConnected = connectionDetector.isConnectingToInternet();
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		
		// The banner is requested only when the connection check reports a network.
		if (isConnected) {
			
			addBannerAd();
			
		}
		
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.app_name));
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The navigation arrow closes the editor without producing a result.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		agingLayout = findViewById(R.id.agingrl);
		
		targetWidth = screenWidth;
		targetHeight = screenHeight / 2 + screenHeight / 4;
		// The magnifier frames are scaled from the target width. At 1080, the eye frame is 540 by
		// 540 and the mouth frame is 540 + 216 = 756 by 540.
		eyeMagnifier = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.eye_magnifier_new), targetWidth / 2, targetWidth / 2, false);
		mouthMagnifier = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.mouth_magnifier_new), targetWidth / 2 + targetWidth / 5, targetWidth / 2, false);
		// Needs ImageHolder.selectedBitmap to be set by the caller. The image is stretched to the
		// exact target size, so its aspect ratio is not kept.
		AgingActivity.sourceBitmap = Bitmap.createScaledBitmap(ImageHolder.selectedBitmap, targetWidth, targetHeight, false);
		
		// Must come after sourceBitmap and the target size are set, since detection and the view
		// constructor read both.
		detectFaces();
		
	}
	// Toolbar event handlers
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.done11) {
			resultMode = 1;
			// The layout is emptied and this same view is added back, so later draws run in
			// result mode. The aged bitmap is rendered here, before the editor that reads it opens.
			agingLayout.removeAllViews();
			agingLayout.addView(agingView);
			// drawDarkFace builds its result in its own buffers and stores it in
			// ImageHolder.resultBitmap; the blank canvas passed here is never drawn on.
			agingView.drawDarkFace(new Canvas());
			startActivity(new Intent(getApplicationContext(), UglyAgeBoothActivity.class));
			// Finishing removes the editor, so going back from the next screen does not return
			// here.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * A view that draws the image with draggable face markers and, in result mode, renders the
	 * aged face.
	 */
	class AgingView extends View {
		/**
		 * After a touch-down, at most one of these flags is true. Each matching hit test clears
		 * the others, so when boxes overlap the later test wins: chin over mouth over right eye
		 * over left eye.
		 */
		private boolean draggingLeftEye;
		private boolean draggingRightEye;
		private boolean draggingMouth;
		private boolean draggingChin;
		private boolean touching;
		private float touchX;
		private float touchY;
		private Paint shaderPaint;
		/**
		 * Half-side of the square hit box around each marker. screenWidth / 15 uses integer
		 * division, so 1080 gives 72 and a 144 pixel box.
		 */
		private float touchRadius = screenWidth / 15;
		Matrix shaderMatrix = new Matrix();
		/**
		 * The finger position moved 150 pixels up; the magnifier and the dragged marker are drawn
		 * there rather than under the finger.
		 */
		private PointF touchPoint = new PointF();
		private PointF leftEyePoint;
		private PointF rightEyePoint;
		private PointF mouthPoint;
		private PointF chinPoint;
		private Paint outlinePaint;
		private Paint highlightPaint;
		private Paint fillPaint;
		/**
		 * Never changed in this view, so baseBitmap is always drawn at the origin and unscaled.
		 */
		private Matrix imageMatrix;
		/**
		 * Starts as sourceBitmap and is replaced in onSizeChanged by a copy scaled to the view
		 * size.
		 */
		Bitmap baseBitmap;
		
		
		/**
		 * Angle of the eye line in degrees, recomputed on each preview draw. The markers and every
		 * mask rotate by the last value computed.
		 */
		float faceAngle;
		
		public AgingView(Context context) {
			super(context);
			
			// With a detected face, the mouth sits one eye distance below the midpoint and the
			// chin two. A midpoint of (500, 600) with a distance of 120 gives a mouth at (500,
			// 720) and a chin at (500, 840).
			if (faceFound) {
				leftEyePoint = new PointF(leftEyeX, leftEyeY);
				rightEyePoint = new PointF(rightEyeX, rightEyeY);
				mouthPoint = new PointF(faceMidPoint.x, faceMidPoint.y + eyeDistance);
				chinPoint = new PointF(faceMidPoint.x, faceMidPoint.y + eyeDistance * 2);
			}
			else
			{
				// Fallback positions as fractions of the screen. On 1080 by 1920 the left eye is
				// (180, 608), the right eye (540, 608), the mouth (457, 896) and the chin (463,
				// 1062), all using integer division.
				leftEyePoint = new PointF(screenWidth / 2 - screenWidth / 3, screenHeight / 4 + screenHeight / 15);
				rightEyePoint = new PointF(screenWidth / 2, screenHeight / 4 + screenHeight / 15);
				mouthPoint = new PointF(screenWidth / 2 - screenWidth / 13, screenHeight / 4 + screenHeight / 5 + screenHeight / 60);
				chinPoint = new PointF(screenWidth / 2 - screenWidth / 14, screenHeight / 5 + screenHeight / 3 + screenHeight / 50);
			}
			
			// A blue stroke paint, used as the paint for the bitmap draws in the preview.
			outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeWidth(5);
			outlinePaint.setColor(Color.BLUE);
			
			highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			highlightPaint.setStyle(Paint.Style.STROKE);
			highlightPaint.setStrokeWidth(5);
			highlightPaint.setColor(Color.YELLOW);
			
			fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setColor(Color.RED);
			fillPaint.setStyle(Paint.Style.FILL);
			
			imageMatrix = new Matrix();
			
			baseBitmap = AgingActivity.sourceBitmap;
			
			
			viewWidth = targetWidth;
			
			
			viewHeight = targetWidth;
			
			// Same size as sourceBitmap; the mesh grid below is laid out over its dimensions.
			AgingActivity.agedBitmap = Bitmap.createBitmap(AgingActivity.sourceBitmap.getWidth(), AgingActivity.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			
			meshCellHeight = AgingActivity.agedBitmap.getHeight() / gridRows;
			meshCellWidth = AgingActivity.agedBitmap.getWidth() / gridColumns;

            /* Initialise the mesh vertices. */
			int index = 0;
			// Rows form the outer loop, so vertex (x, y) has index y*21 + x. Each coordinate is
			// computed in integer arithmetic and truncated before it becomes a float: a height of
			// 1440 gives 72 per row. The last row and column land exactly on the bitmap edge.
			for (int y = 0; y <= gridRows; y++) {
				float fy = (AgingActivity.agedBitmap.getHeight() * y) / gridRows;
				for (int x = 0; x <= gridColumns; x++) {
					float fx = (AgingActivity.agedBitmap.getWidth() * x) / gridColumns;
					setMeshVertex(meshVerts, index, fx, fy);
					setMeshVertex(meshVertsBackup, index, fx, fy);
					setMeshVertex(meshVertsCopy, index, fx, fy);
					index += 1;
				}
			}
		}
		
		/**
		 * Draws the brow texture in a box centred on the eye midpoint. The box is faceWidth*2/7
		 * wide and reaches from faceHeight/4 above the eye line down to it. With eyes at (440,
		 * 600) and (560, 600) and faceHeight 240, that gives x 482 to 517 and y 540 to 600.
		 * Bitmap.createScaledBitmap rejects a width or height of zero or less, so this needs the
		 * eyes and chin far enough apart.
		 */
		@SuppressLint("NewApi")
		public void drawBrowMask(Canvas canvas, Paint p) {
			
			int leftBorderbrow = (int) ((int) (leftEyePoint.x + (rightEyePoint.x - leftEyePoint.x) / 2) - faceWidth / 7);
			int topBorderbrow = (int) ((int) (rightEyePoint.y + leftEyePoint.y) / 2 - faceHeight / 4);
			int rightBorderbrow = (int) ((int) (leftEyePoint.x + (rightEyePoint.x - leftEyePoint.x) / 2) + faceWidth / 7);
			
			int bottomBorderbrow = (int) (rightEyePoint.y + leftEyePoint.y) / 2;
			
			int browtargetwidth = rightBorderbrow - leftBorderbrow;
			int browtargetheight = bottomBorderbrow - topBorderbrow;
			
			canvas.save();
			canvas.rotate(faceAngle, (int) (leftEyePoint.x + (rightEyePoint.x - leftEyePoint.x) / 2), (int) (rightEyePoint.y + leftEyePoint.y) / 2);
			
			Bitmap brow = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.brow);
			
			// Multiply blending darkens the image under the texture's dark pixels and leaves it
			// unchanged under white ones. The xfermode stays on the shared paint after this call.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			
			canvas.drawBitmap(Bitmap.createScaledBitmap(brow, browtargetwidth, browtargetheight, false), leftBorderbrow, topBorderbrow, p);
			canvas.restore();
			
		}
		
		/**
		 * The chin box is faceWidth*(1 + 1/15) wide, centred on the chin. It runs from 0.3
		 * faceHeight above the chin to faceHeight/15 below it, and the cast applies before that
		 * division. With faceWidth 120, faceHeight 240 and the chin at (500, 840), it spans x 436
		 * to 564 and y 768 to 856.
		 */
		@SuppressLint("NewApi")
		public void drawChinMask(Canvas canvas, Paint p) {
			
			int leftBorderchin = (int) chinPoint.x - (int) (faceWidth / 2 + faceWidth / 30);
			int topBorderchin = (int) chinPoint.y - (int) (faceHeight / 4 + faceHeight / 20);
			int rightBorderchin = (int) chinPoint.x + (int) (faceWidth / 2 + faceWidth / 30);
			int bottomBorderchin = (int) chinPoint.y + (int) faceHeight / 15;
			
			
			Bitmap chin = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.chin);
			
			canvas.save();
			canvas.rotate(faceAngle, chinPoint.x, chinPoint.y);
			
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(Bitmap.createScaledBitmap(chin, rightBorderchin - leftBorderchin, bottomBorderchin - topBorderchin, false), leftBorderchin, topBorderchin, p);
			
			canvas.restore();
			
			
		}
		/**
		 * Renders the aged face. It draws baseBitmap into a source-sized buffer, multiplies eight
		 * feature textures and then a skin texture over it, redraws that buffer through the vertex
		 * mesh into a new bitmap, and stores that bitmap in ImageHolder.resultBitmap. faceWidth
		 * and faceHeight must be set at the top, because every mask method reads them.
		 */
		@SuppressLint("NewApi")
		public void drawDarkFace(Canvas canvas) {
			
			faceWidth = (rightEyePoint.x - leftEyePoint.x);
			faceHeight = chinPoint.y - (rightEyePoint.y + leftEyePoint.y) / 2;
			Canvas fiducialsBuffer = new Canvas();
			Bitmap fiducialsBitmap = Bitmap.createBitmap(AgingActivity.sourceBitmap.getWidth(), AgingActivity.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			fiducialsBuffer.setBitmap(fiducialsBitmap);
			
			Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			facePaint.setStyle(Paint.Style.STROKE);
			
			
			// baseBitmap is drawn at the origin into a buffer the size of sourceBitmap; any part
			// beyond that size is cut off.
			fiducialsBuffer.drawBitmap(baseBitmap, imageMatrix, facePaint);
			facePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			// Masks multiply in this order, so overlapping textures darken each other
			// cumulatively.
			drawForeHeadMask(fiducialsBuffer, facePaint);
			drawBrowMask(fiducialsBuffer, facePaint);
			drawMouthMask(fiducialsBuffer, facePaint);
			drawLeftCheekMask(fiducialsBuffer, facePaint);
			drawRightCheekMask(fiducialsBuffer, facePaint);
			drawLeftEyeMask(fiducialsBuffer, facePaint);
			drawRightEyeMask(fiducialsBuffer, facePaint);
			drawChinMask(fiducialsBuffer, facePaint);
			
			
			// The skin box runs from one faceWidth left of the left eye to one faceWidth right of
			// the right eye, and from faceHeight above the left eye down to the chin. With the
			// example points that is x 320 to 680 and y 360 to 840. facePaint still carries
			// multiply blending here.
			int leftBorderface_skin = (int) (leftEyePoint.x - faceWidth);
			int topBorderface_skin = (int) (leftEyePoint.y - faceHeight);
			int rightBorderface_skin = (int) (rightEyePoint.x + faceWidth);
			int bottomBorderface_skin = (int) chinPoint.y;
			
			int facetargetwidth_skin = rightBorderface_skin - leftBorderface_skin;
			int facetargetheight_skin = bottomBorderface_skin - topBorderface_skin;
			
			Bitmap skin = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.skin_texture);
			fiducialsBuffer.save();
			fiducialsBuffer.rotate(faceAngle, leftEyePoint.x, leftEyePoint.y);
			fiducialsBuffer.drawBitmap(Bitmap.createScaledBitmap(skin, facetargetwidth_skin, facetargetheight_skin, false), leftBorderface_skin, topBorderface_skin, facePaint);
			fiducialsBuffer.restore();
			
			int x = (int)(leftEyePoint.x+(rightEyePoint.x-leftEyePoint.x)/2);
			int y = (int)(leftEyePoint.y+rightEyePoint.y)/2;
			
			
			
			
			int l = x - ((int)faceWidth)*2;
			int t = y - ((int)faceHeight)*2;
			int wi = (int)(faceWidth+faceWidth)*2;
			int hi = (int)(faceHeight+faceHeight)*2;
			//Ensure subset is within bounds
			if (l <= 0) l = 0;
			if (t <= 0) t = 0;
			if (wi >= fiducialsBitmap.getWidth()-l) wi = fiducialsBitmap.getWidth()-wi;
			if (hi >= fiducialsBitmap.getHeight()-t) hi = fiducialsBitmap.getHeight()-hi;
			
			Canvas effectLayer = new Canvas();
			Bitmap effectBuffer = Bitmap.createBitmap(fiducialsBitmap.getWidth(), fiducialsBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			effectLayer.setBitmap(effectBuffer);
			
			
			// drawBitmapMesh stretches the buffer over the 20 by 20 grid in meshVerts. With the
			// evenly spaced vertices set in the constructor this reproduces the buffer at the same
			// size; moving entries in meshVerts would warp it.
			effectLayer.drawBitmapMesh(fiducialsBitmap,gridColumns,gridRows, meshVerts, 0, null, 0, null);
			// Each call allocates a new result bitmap and replaces the previous reference.
			ImageHolder.resultBitmap = effectBuffer;
			
			
		}
		
		/**
		 * The forehead box spans from half a faceWidth left of the left eye to half a faceWidth
		 * right of the right eye. Vertically it runs from 2/3 faceHeight above the eye line to
		 * faceHeight/10 above it. With the example points it covers x 380 to 620 and y 440 to 576,
		 * and it rotates about its own centre.
		 */
		@SuppressLint("NewApi")
		public void drawForeHeadMask(Canvas canvas, Paint p) {
			
			int leftBorderforehead = (int) (leftEyePoint.x - faceWidth / 2);
			int topBorderforehead = (int) ((rightEyePoint.y + leftEyePoint.y) / 2 - (faceHeight / 2 + faceHeight / 6));
			int rightBorderforehead = (int) (rightEyePoint.x + faceWidth / 2);
			int bottomBorderforehead = (int) ((rightEyePoint.y + leftEyePoint.y) / 2 - faceHeight / 10);
			
			
			int foreheadtargetwidth = rightBorderforehead - leftBorderforehead;
			int foreheadtargetheight = bottomBorderforehead - topBorderforehead;
			
			Bitmap forehead = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.forehead1);
			canvas.save();
			canvas.rotate(faceAngle, leftBorderforehead + (foreheadtargetwidth / 2), topBorderforehead + (foreheadtargetheight / 2));
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(Bitmap.createScaledBitmap(forehead, foreheadtargetwidth, foreheadtargetheight, false), leftBorderforehead, topBorderforehead, p);
			canvas.restore();
			
		}
		
		
		/**
		 * The left cheek box runs from 7/8 faceWidth left of the mouth to faceWidth/2 +
		 * faceHeight/30 right of the left eye, and a third of faceHeight above and below the
		 * mouth. The example gives x 395 to 508 and y 640 to 800. The texture is drawn at three
		 * quarters of that size, 84 by 120, anchored at the top-left corner.
		 */
		@SuppressLint("NewApi")
		public void drawLeftCheekMask(Canvas canvas, Paint p) {
			
			int leftBordercheek = (int) mouthPoint.x - (int) (faceWidth - faceWidth / 8);
			int topBordercheek = (int) mouthPoint.y - (int) (faceHeight / 3);
			int rightBordercheek = (int) (leftEyePoint.x + (faceWidth / 2 + faceHeight / 30));
			int bottomBordercheek = (int) mouthPoint.y + (int) (faceHeight / 3);
			
			
			int cheektargetwidth = rightBordercheek - leftBordercheek;
			int cheektargetheight = bottomBordercheek - topBordercheek;
			
			Bitmap cheek = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.leftcheek2);
			
			canvas.save();
			canvas.rotate(faceAngle, mouthPoint.x, mouthPoint.y);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(Bitmap.createScaledBitmap(cheek, cheektargetwidth / 2 + cheektargetwidth / 4, cheektargetheight / 2 + cheektargetheight / 4, false), leftBordercheek, topBordercheek, p);
			canvas.restore();
			
			
		}
		
		/**
		 * The left eye box is 2/15 faceWidth wider on the outer side. It runs from faceHeight/10
		 * above the eye to 17/30 faceHeight below it: x 372 to 492 and y 576 to 736 in the
		 * example. The texture fills the full width but only 2/3 of the height, 106 pixels.
		 */
		@SuppressLint("NewApi")
		public void drawLeftEyeMask(Canvas canvas, Paint p) {
			
			int leftBordereye = (int) (leftEyePoint.x - (faceWidth / 2 + faceWidth / 15));
			int topBordereye = (int) (leftEyePoint.y - faceHeight / 10);
			int rightBordereye = (int) (leftEyePoint.x + (faceWidth / 3 + faceWidth / 10));
			int bottomBordereye = (int) (leftEyePoint.y + (faceHeight / 2 + faceHeight / 15));
			
			lefteyeXText = String.valueOf(leftEyePoint.x);
			lefteyeYText = String.valueOf(leftEyePoint.y);
			int targetwidth = rightBordereye - leftBordereye;
			int targetheight = bottomBordereye - topBordereye;
			
			canvas.save();
			canvas.rotate(faceAngle, leftEyePoint.x, leftEyePoint.y);
			
			Bitmap eye = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.left_eye_mask_300x200);
			
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(Bitmap.createScaledBitmap(eye, targetwidth, targetheight / 2 + targetheight / 6, false), leftBordereye, topBordereye, p);
			canvas.restore();
			
			
		}
		
		/**
		 * The mouth box is one faceWidth wide and half a faceHeight tall, centred on the mouth
		 * point: x 450 to 550 and y 660 to 780 in the example.
		 */
		@SuppressLint("NewApi")
		public void drawMouthMask(Canvas canvas, Paint p) {
			
			int leftBordermouth = (int) (mouthPoint.x - faceWidth / 2);
			int topBordermouth = (int) (mouthPoint.y - faceHeight / 4);
			int rightBordermouth = (int) (mouthPoint.x + faceWidth / 2);
			int bottomBordermouth = (int) (mouthPoint.y + faceHeight / 4);
			int mouthtargetwidth = rightBordermouth - leftBordermouth;
			int mouthtargetheight = bottomBordermouth - topBordermouth;
			Bitmap mouth = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.mouth0);
			canvas.save();
			canvas.rotate(faceAngle, mouthPoint.x, mouthPoint.y);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(Bitmap.createScaledBitmap(mouth, mouthtargetwidth, mouthtargetheight, false), leftBordermouth, topBordermouth, p);
			canvas.restore();
			
		}
		
		/**
		 * The right cheek box runs from faceWidth/3 left of the right eye to 5/4 faceWidth right
		 * of the mouth: x 520 to 650 and y 640 to 800 in the example. The texture is drawn at
		 * three quarters of that size, 97 by 120.
		 */
		@SuppressLint("NewApi")
		public void drawRightCheekMask(Canvas canvas, Paint p) {
			
			int leftBordercheek1 = (int) (rightEyePoint.x - faceWidth / 3);
			int topBordercheek1 = (int) mouthPoint.y - (int) (faceHeight / 3);
			int rightBordercheek1 = (int) mouthPoint.x + (int) (faceWidth + faceWidth / 4);
			int bottomBordercheek1 = (int) mouthPoint.y + (int) (faceHeight / 3);
			
			int cheektargetwidth1 = rightBordercheek1 - leftBordercheek1;
			int cheektargetheight1 = bottomBordercheek1 - topBordercheek1;
			
			canvas.save();
			canvas.rotate(faceAngle, mouthPoint.x, mouthPoint.y);
			Bitmap cheek1 = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.rightcheek2);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(Bitmap.createScaledBitmap(cheek1, cheektargetwidth1 / 2 + cheektargetwidth1 / 4, cheektargetheight1 / 2 + cheektargetheight1 / 4, false), leftBordercheek1, topBordercheek1, p);
			// Resets the shared paint to fully opaque before the next mask uses it.
			p.setAlpha(255);
			canvas.restore();
			
			
		}
		
		/**
		 * Mirrors the left eye box around the right eye: x 508 to 628 and y 576 to 736 in the
		 * example, with the texture 106 pixels tall.
		 */
		@SuppressLint("NewApi")
		public void drawRightEyeMask(Canvas canvas, Paint p) {
			
			int leftBordereye2 = (int) (rightEyePoint.x - (faceWidth / 3 + faceWidth / 10));
			int topBordereye2 = (int) (rightEyePoint.y - faceHeight / 10);
			int rightBordereye2 = (int) (rightEyePoint.x + (faceWidth / 2 + faceWidth / 15));
			int bottomBordereye2 = (int) (rightEyePoint.y + (faceHeight / 2 + faceHeight / 15));
			int targetwidth2 = rightBordereye2 - leftBordereye2;
			int targetheight2 = bottomBordereye2 - topBordereye2;
			
			canvas.save();
			canvas.rotate(faceAngle, rightEyePoint.x, rightEyePoint.y);
			
			Bitmap eye2 = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.right_eye_mask_300x200);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(Bitmap.createScaledBitmap(eye2, targetwidth2, targetheight2 / 2 + targetheight2 / 6, false), leftBordereye2, topBordereye2, p);
			
			canvas.restore();
			
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onDraw(Canvas canvas) {
			
			// In result mode the drag state is cleared, so a touch still held from the preview
			// does not leave a magnifier active.
			if (resultMode == 1) {
				
				drawDarkFace(canvas);
				draggingLeftEye = false;
				draggingRightEye = false;
				draggingMouth = false;
				draggingChin = false;
			} else {
				
				if (baseBitmap != null) {
					canvas.drawBitmap(baseBitmap, imageMatrix, outlinePaint);
				}
				
				
				// Marker bitmaps are decoded and scaled again on every frame. The eye marker is an
				// eighth of the target width, 135 pixels at 1080.
				eyeMarker = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.eye_marker), targetWidth / 8, targetWidth / 8, false);
				canvas.drawBitmap(eyeMarker, leftEyePoint.x - eyeMarker.getWidth() / 2, leftEyePoint.y - eyeMarker.getHeight() / 2, outlinePaint);
				StrictMath.atan2(leftEyePoint.x, leftEyePoint.y);
				
				Bitmap rightEyeMarker = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.eye_marker), targetWidth / 8, targetWidth / 8, false);
				canvas.drawBitmap(rightEyeMarker, rightEyePoint.x - rightEyeMarker.getWidth() / 2, rightEyePoint.y - rightEyeMarker.getHeight() / 2, outlinePaint);
				// atan2 of the vector from the left eye to the right eye, in degrees. Eyes at
				// (440, 600) and (560, 620) give about 9.46 degrees, which the mouth and chin
				// markers below then use.
				faceAngle = (float) (Math.atan2(rightEyePoint.y - leftEyePoint.y, rightEyePoint.x - leftEyePoint.x) * 180.0 / Math.PI);
				
				Bitmap mouthMarker = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.mouth_marker), targetWidth / 5 + targetWidth / 10, targetWidth / 10, false);
				canvas.save();
				canvas.rotate(faceAngle, mouthPoint.x, mouthPoint.y);
				canvas.drawBitmap(mouthMarker, mouthPoint.x - mouthMarker.getWidth() / 2, mouthPoint.y - mouthMarker.getHeight() / 2, outlinePaint);
				canvas.restore();
				
				Bitmap chinMarker = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.chin_marker), targetWidth / 5 + targetWidth / 10, targetWidth / 10, false);
				canvas.save();
				canvas.rotate(faceAngle, chinPoint.x, chinPoint.y);
				canvas.drawBitmap(chinMarker, chinPoint.x - chinMarker.getWidth() / 2, chinPoint.y - chinMarker.getHeight() / 2, outlinePaint);
				canvas.restore();
				
				
				shaderPaint.getShader().getLocalMatrix(shaderMatrix);
				// Scaling by 2 about the finger and then shifting by (0, -150) places the doubled
				// image of the area under the finger centred at touchPoint. shaderPaint exists
				// only after onSizeChanged has run with a base bitmap.
				shaderMatrix.reset();
				shaderMatrix.postScale(2, 2, touchX, touchY);
				shaderMatrix.postTranslate(touchPoint.x - touchX, touchPoint.y - touchY);
				shaderPaint.getShader().setLocalMatrix(shaderMatrix);
				if (touching && draggingLeftEye) {
					
					// The zoom circle's radius is 5/12 of the eye frame width, 225 at 540, so the
					// frame drawn next covers its edge. The marker is drawn last, on top.
					canvas.drawCircle(touchPoint.x, touchPoint.y - 0, eyeMagnifier.getWidth() / 2 - eyeMagnifier.getWidth() / 12, shaderPaint);
				
					canvas.drawBitmap(eyeMagnifier, touchPoint.x - eyeMagnifier.getWidth() / 2, touchPoint.y - eyeMagnifier.getHeight() / 2, outlinePaint);
					canvas.drawBitmap(eyeMarker, touchPoint.x - eyeMarker.getWidth() / 2, touchPoint.y - eyeMarker.getHeight() / 2, outlinePaint);
					
				}
				if (touching && draggingRightEye) {
					
					canvas.drawCircle(touchPoint.x, touchPoint.y - 0, eyeMagnifier.getWidth() / 2 - eyeMagnifier.getWidth() / 12, shaderPaint);
					
					canvas.drawBitmap(eyeMagnifier, touchPoint.x - eyeMagnifier.getWidth() / 2, touchPoint.y - eyeMagnifier.getHeight() / 2, outlinePaint);
					canvas.drawBitmap(eyeMarker, touchPoint.x - eyeMarker.getWidth() / 2, touchPoint.y - eyeMarker.getHeight() / 2, outlinePaint);
				}
				
				
				if (touching && draggingMouth) {
					
					// The zoom rectangle is inset by 1/16 of the mouth frame on each side. With a
					// 756 by 540 frame the half sizes are 331 and 237.
					canvas.drawRect(touchPoint.x - (mouthMagnifier.getWidth() / 2 - mouthMagnifier.getWidth() / 16), touchPoint.y - (mouthMagnifier.getHeight() / 2 - mouthMagnifier.getHeight() / 16), touchPoint.x + (mouthMagnifier.getWidth() / 2 - mouthMagnifier.getWidth() / 16), touchPoint.y + (mouthMagnifier.getHeight() / 2 - mouthMagnifier.getHeight() / 16), shaderPaint);
					
					canvas.drawBitmap(mouthMagnifier, touchPoint.x - mouthMagnifier.getWidth() / 2, touchPoint.y - mouthMagnifier.getHeight() / 2, outlinePaint);
					
					canvas.save();
					canvas.rotate(faceAngle, touchPoint.x, touchPoint.y);
					canvas.drawBitmap(mouthMarker, touchPoint.x - mouthMarker.getWidth() / 2, touchPoint.y - mouthMarker.getHeight() / 2, outlinePaint);
					canvas.restore();
				}
				if (touching && draggingChin) {
				
					// The chin rectangle uses a 1/17 inset inside the same mouth-sized frame.
					canvas.drawRect(touchPoint.x - (mouthMagnifier.getWidth() / 2 - mouthMagnifier.getWidth() / 17), touchPoint.y - (mouthMagnifier.getHeight() / 2 - mouthMagnifier.getHeight() / 17), touchPoint.x + (mouthMagnifier.getWidth() / 2 - mouthMagnifier.getWidth() / 17), touchPoint.y + (mouthMagnifier.getHeight() / 2 - mouthMagnifier.getHeight() / 17), shaderPaint);
					canvas.drawBitmap(mouthMagnifier, touchPoint.x - mouthMagnifier.getWidth() / 2, touchPoint.y - mouthMagnifier.getHeight() / 2, outlinePaint);
					canvas.save();
					canvas.rotate(faceAngle, touchPoint.x, touchPoint.y);
					canvas.drawBitmap(chinMarker, touchPoint.x - chinMarker.getWidth() / 2, touchPoint.y - chinMarker.getHeight() / 2, outlinePaint);
					canvas.restore();
				}
			}
			super.onDraw(canvas);
		}
		
		// View event handlers
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Rescales the base image to the view size and builds the magnifier shader from that
			// copy, so the zoom samples match what is on screen.
			if (baseBitmap != null) {
				baseBitmap = Bitmap.createScaledBitmap(baseBitmap, w, h, false);
				shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				shaderPaint.setStrokeWidth(4);
				shaderPaint.setStyle(Paint.Style.FILL);
				shaderPaint.setShader(new BitmapShader(baseBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
				
			}
			super.onSizeChanged(w, h, oldw, oldh);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			touchX = event.getX();
			touchY = event.getY();
			// The dragged point itself follows the raw finger position; only the magnifier uses
			// this offset point.
			touchPoint.x = touchX;
			touchPoint.y = touchY - 150;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					// The hit test is a square box of touchRadius around each marker, using the
					// raw finger position.
					if (touchX > leftEyePoint.x - touchRadius && touchX < leftEyePoint.x + touchRadius && touchY > leftEyePoint.y - touchRadius && touchY < leftEyePoint.y + touchRadius) {
						draggingLeftEye = true;
						draggingRightEye = false;
						draggingMouth = false;
						draggingChin = false;
						touching = true;
					}
					if (touchX > rightEyePoint.x - touchRadius && touchX < rightEyePoint.x + touchRadius && touchY > rightEyePoint.y - touchRadius && touchY < rightEyePoint.y + touchRadius) {
						draggingLeftEye = false;
						draggingRightEye = true;
						draggingMouth = false;
						draggingChin = false;
						touching = true;
					}
					if (touchX > mouthPoint.x - touchRadius && touchX < mouthPoint.x + touchRadius && touchY > mouthPoint.y - touchRadius && touchY < mouthPoint.y + touchRadius) {
						draggingRightEye = false;
						draggingLeftEye = false;
						draggingMouth = true;
						draggingChin = false;
						touching = true;
					}
					if (touchX > chinPoint.x - touchRadius && touchX < chinPoint.x + touchRadius && touchY > chinPoint.y - touchRadius && touchY < chinPoint.y + touchRadius) {
						draggingRightEye = false;
						draggingLeftEye = false;
						draggingMouth = false;
						draggingChin = true;
						touching = true;
					}
					
					break;
				// Lifting the finger ends any drag and hides the magnifier.
				case MotionEvent.ACTION_UP:
					
					draggingRightEye = false;
					draggingLeftEye = false;
					draggingMouth = false;
					draggingChin = false;
					touching = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// Only the point whose flag was set on touch-down moves; a drag that started
					// outside every box moves nothing.
					if (draggingLeftEye) {
						leftEyePoint.x = touchX;
						leftEyePoint.y = touchY;
					}
					if (draggingRightEye) {
						rightEyePoint.x = touchX;
						rightEyePoint.y = touchY;
					}
					if (draggingMouth) {
						mouthPoint.x = touchX;
						mouthPoint.y = touchY;
					}
					if (draggingChin) {
						chinPoint.x = touchX;
						chinPoint.y = touchY;
					}
					
					break;
			}
			// Redraws after every event. Returning true keeps this view receiving the move and up
			// events of the same gesture.
			invalidate();
			return true;
		}
	}
	
}
