/*
 * Keeps the latest frame in three direct ByteBuffers, filled by writeSample under the object's
 * lock. On every onDrawFrame it uploads them again as three single-channel LUMINANCE textures, Y
 * on unit 0, U on unit 1 and V on unit 2. onSurfaceCreated has to run first to build the program
 * and textures. The buffers are reallocated only when the frame size changes. Until the first
 * frame arrives, each draw only clears the view to black.
 */
package com.ralvaren.activity.more.camera.utils;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 video frames (the Y plane, then U, then V) on a GLSurfaceView with OpenGL ES 2,
 * converting to RGB in the fragment shader and stretching the picture over the whole view.
 * writeSample may be called from any thread; the frame is copied and drawn on the GL thread.
 */
public class MyRender implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * These are the BT.601 video-range coefficients. For example, Y = 0.0625 with U = V = 0.5
     * gives black (0, 0, 0), and Y = 1.0 gives about 1.09 per channel, which is clamped to white.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D texY;\n"
            + "uniform sampler2D texU;\n"
            + "uniform sampler2D texV;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  float y = 1.164 * (texture2D(texY, vTexCoord).r - 0.0625);\n"
            + "  float u = texture2D(texU, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(texV, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u, 1.0);\n"
            + "}\n";

    /** x, y, s, t for a strip covering the view; t runs down so the first row is at the top. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f};

    private final GLSurfaceView view;
    private final FloatBuffer quad;
    private final int[] textures = new int[3];
    private int program;

    /**
     * Guarded by this: writeSample writes these on the caller's thread and onDrawFrame reads them
     * on the GL thread. A frameWidth of 0 means no frame has arrived yet.
     */
    private ByteBuffer yPlane;
    private ByteBuffer uPlane;
    private ByteBuffer vPlane;
    private int frameWidth;
    private int frameHeight;

    public MyRender(GLSurfaceView view) {
        this.view = view;
        view.setEGLContextClientVersion(2);
        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order: 16 floats × 4 bytes = 64 bytes.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /** Takes one I420 frame of width x height from yuv (len bytes) and asks the view to draw it. */
    public void writeSample(byte[] yuv, int len, int width, int height) {
        // For a 640x480 frame, ySize is 307200 and cSize is 320 × 240 = 76800, so len must be at
        // least 460800. An odd width such as 641 rounds its chroma width down to 320.
        int ySize = width * height;
        int cSize = (width / 2) * (height / 2);
        if (yuv == null || width <= 0 || height <= 0 || len < ySize + 2 * cSize || yuv.length < len) {
            return;
        }
        synchronized (this) {
            if (width != frameWidth || height != frameHeight) {
                yPlane = ByteBuffer.allocateDirect(ySize);
                uPlane = ByteBuffer.allocateDirect(cSize);
                vPlane = ByteBuffer.allocateDirect(cSize);
                frameWidth = width;
                frameHeight = height;
            }
            // clear() resets the position to 0 before put, and position(0) after put lets
            // glTexImage2D read from the start of the plane.
            yPlane.clear();
            yPlane.put(yuv, 0, ySize).position(0);
            uPlane.clear();
            uPlane.put(yuv, ySize, cSize).position(0);
            vPlane.clear();
            vPlane.put(yuv, ySize + cSize, cSize).position(0);
        }
        // This is called outside the lock; onDrawFrame takes the lock again to read the new
        // planes.
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // In OpenGL ES 2, non-power-of-two textures need CLAMP_TO_EDGE and a non-mipmap filter,
        // otherwise they are incomplete and sample black.
        GLES20.glGenTextures(3, textures, 0);
        for (int t : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            // With no frame yet, the view stays cleared to black.
            if (frameWidth == 0) {
                return;
            }
            GLES20.glUseProgram(program);
            // Plane rows are tightly packed bytes. Under the default alignment of 4, a chroma row
            // of 159 bytes (width 318) would be read wrongly.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            // The uploads run under the lock so that writeSample cannot overwrite a plane while it
            // is being copied.
            upload(0, "texY", yPlane, frameWidth, frameHeight);
            upload(1, "texU", uPlane, frameWidth / 2, frameHeight / 2);
            upload(2, "texV", vPlane, frameWidth / 2, frameHeight / 2);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // The stride is 16 bytes, 4 floats per vertex. Positions start at float 0 and texture
        // coordinates at float 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * glTexImage2D resends the whole plane and reallocates the texture storage each frame, then
     * the sampler is pointed at this texture unit.
     */
    private void upload(int unit, String sampler, ByteBuffer plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
