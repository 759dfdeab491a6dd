/*
 * Cuts an image into a grid of equal frames and draws one frame at a time, chosen through a
 * sequence of frame numbers. defineFrames records each frame's top-left corner in frameX and
 * frameY and builds a default sequence 0, 1, 2 and so on. setSequence swaps in a custom order, and
 * nextFrame and setFrame move frameIndex within it. draw maps frameIndex through the sequence to a
 * corner. Sequence entries and frameIndex are bytes, so they address frame numbers only up to 127.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledSprite
{
    private short [] frameX;
    private short [] frameY;
    public Image image;
    private short frameCount;
    private byte [] defaultSequence;
    private byte [] sequence;
    public byte frameIndex;
    private short sequenceLength;
    public short frameWidth, frameHeight;
    public short positionX, positionY;
    public short offsetX, offsetY;
    
    public TiledSprite( Image image, int frameWidth, int frameHeight ) {
        defineFrames( image, 0, 0, frameWidth, frameHeight, 0 );
    }
    
    public TiledSprite() {
        reset();
    }
    
    /**
     * Invalid arguments return -1 before reset runs, so the sprite is left unchanged. Frames are
     * read row by row: the first row starts at x and later rows start at column 0. Example: an
     * image 40 wide with frames 16 wide and x at 16 gives one frame at 16 in the first row, and
     * two frames at 0 and 16 in each later row.
     */
    public final int defineFrames( Image image, int x, int y, int frameW, int frameH, int frameC ) {
        if( x < 0 || y < 0 || frameC < 0 || frameW <= 0 || frameH <= 0 || image == null ) {
            return -1;
        }
        reset();
        this.image = image;
        frameWidth = (short) frameW;
        frameHeight = (short) frameH;
        // a frame count of zero means: use every whole frame that fits in the image
        if( frameC == 0 ) {
            for( int u = y;; u += frameH ) {
                if( u + frameH > image.getHeight() ) {
                    break;
                }
                for( int v = ( u == y ) ? x : 0;; v += frameW ) {
                    if( v + frameW > image.getWidth() ) {
                        break;
                    }
                    ++frameC;
                }
            }
        }
        frameCount = (short)frameC;
        // The arrays are reused when they are large enough, because reset leaves them in place.
        if( frameX == null || frameX.length < frameCount ) {
            frameX = new short[frameCount];
            frameY = new short[frameCount];
            defaultSequence = new byte[frameCount];
        }
        sequence = defaultSequence;
        sequenceLength = frameCount;
        int i = 0, u, v;
        next_row:
        for( u = y;; u += frameH ) {
            if( u + frameH > image.getHeight() || i >= frameC ) {
                break next_row;
            }
            next_column:
            for( v = ( u == y ) ? x : 0;; v += frameW ) {
                if( v + frameW > image.getWidth() || i >= frameC ) {
                    break next_column;
                }
                frameX[i] = (short) v;
                frameY[i] = (short) u;
                defaultSequence[i] = (byte)i;
                ++i;
            }
        }
        // Fewer frames may fit than were requested, so the number actually stored replaces frameC.
        // The arrays may stay longer than frameCount.
        frameCount = sequenceLength = (short) i;
        return i;
    }
    
    public final void reset() {
        image = null;
        sequence = null;
        frameCount = 0;
        frameIndex = 0;
        sequenceLength = 0;
        offsetX = 0;
        offsetY = 0;
        positionX = 0;
        positionY = 0;
    }
    
    /**
     * Wraps to zero past the last sequence entry. After reset the sequence is null, so nothing
     * advances.
     */
    public final void nextFrame() {
        if( sequence != null ) {
            if( ++frameIndex >= sequenceLength ) {
                frameIndex = 0;
            }
        }
    }
    
    /**
     * Copies each entry into a new byte array. Null restores the default order, which covers every
     * frame.
     */
    public final void setSequence( int [] sequence ) {
        if( sequence == null ) {
            this.sequence = defaultSequence;
            sequenceLength = frameCount;
        } else {
            final int length = sequence.length;
            this.sequence = new byte[length];
            for( int i = 0; i < this.sequence.length; ++i ) {
                this.sequence[i] = (byte) sequence[i];
            }
            sequenceLength = (short)length;
        }
        frameIndex = 0;
    }
    
    /**
     * Keeps the caller's array itself, so later changes to that array alter the animation. Null
     * restores the default order.
     */
    public final void setSequence( byte [] sequence ) {
        if( sequence == null ) {
            this.sequence = defaultSequence;
            sequenceLength = frameCount;
        } else {
            this.sequence = sequence;
            sequenceLength = (short) sequence.length;
        }
        frameIndex = 0;
    }
    
    public final void setFrame( int index ) {
        if( index >= sequenceLength ) {
            return;
        }
        frameIndex = (byte)index;
    }
    
    public final void setPosition( int x, int y ) {
        positionX = (short)x;
        positionY = (short)y;
    }
    
    /**
     * Clips to the frame rectangle at position minus offset, then draws the whole image shifted so
     * the chosen frame's corner lands there, and finally restores the previous clip. Example:
     * frame corner (32,16), position (100,50) and offset (8,8) give destination (92,42) and image
     * origin (60,26).
     */
    public final void draw( Graphics g ) {
        if( image == null ) {
            return;
        }
        final int cX = g.getClipX();
        final int cY = g.getClipY();
        final int cW = g.getClipWidth();
        final int cH = g.getClipHeight();
        final byte seq;
        // Skips drawing when frameIndex is beyond the sequence, or when its entry names a frame
        // that was not defined.
        if( frameIndex >= sequenceLength || ( seq = sequence[frameIndex] ) >= frameCount ) {
            return;
        }
        final int dstX = positionX - offsetX;
        final int dstY = positionY - offsetY;
        g.clipRect( dstX, dstY, frameWidth, frameHeight );
        g.drawImage( image, dstX - frameX[seq], dstY - frameY[seq], 0 );
        g.setClip( cX, cY, cW, cH );
    }
}
