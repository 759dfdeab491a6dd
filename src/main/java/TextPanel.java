/*
 * Turns marked-up text into styled pieces laid out inside a rectangle, then draws a scrolled
 * window of those lines with an optional scroll bar. setText parses the markup into source
 * segments. layout measures them with the chosen font and splits them into per-line pieces in
 * wrapped. paint draws the pieces whose line falls inside the window starting at scrollOffset.
 * layout must run after setText and before paint, because paint uses the face, size, line metrics
 * and bounds it stores; setText appends to the existing segments, so clear() is needed to replace
 * the text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPanel {

    /**
     * Фрагмент текста с одним стилем.
     */
    private static final class Segment {
        /**
         * style holds the Font style bits, plus 0x1000 in source segments when the text continues
         * the previous line; width is filled in only for laid-out pieces.
         */
        String text;
        int style;
        int width;
        /** Номер строки. */
        int line;
    }

    /** Фрагменты исходного текста. */
    private Vector segments = new Vector(5, 3);

    /** Фрагменты, разбитые по строкам. */
    private Vector wrapped = new Vector(5, 3);

    /** Размер шрифта. */
    private int fontSize;

    /** Семейство шрифта. */
    private int fontFace;

    /** Pixel высота строчки. */
    public int lineHeight;

    /** Первая видимая строка. */
    public int scrollOffset;

    /** Общее количество строк. */
    public int lineCount;

    /** Количество строчек видимых в ограниченном месте. */
    public int visibleLines;

    private int left;
    private int top;
    private int right;
    private int bottom;
    private int verticalOffset;

    /** Смещение текста при рисовании в paint(). */
    public int offsetX;
    public int offsetY;



    private void addSegment(String text, int style) {
        if (text == null) {
            return;
        }
        Segment seg = new Segment();
        seg.text = text;
        // стиль шрифта плюс флаг 0x1000 - продолжение предыдущей строки
        seg.style = style & 0x1007;
        seg.width = 0;
        seg.line = 0;
        segments.addElement(seg);
    }

    /**
     * In the markup, %b, %i and %u toggle bold, italic and underline, and %% gives a literal
     * percent. Any other %x and a final % are kept as typed, and each newline becomes its own
     * segment.
     */
    public final void setText(String str) {
        int style = 0;
        int previous = 0;
        boolean newline = false;
        StringBuffer buf = new StringBuffer();
        if (str == null) {
            return;
        }
        for (int offset = 0; offset < str.length(); offset++) {
            char c = 0;
            if ((c = str.charAt(offset)) == '\n') {
                newline = true;
            } else if (c == '%' && offset + 1 < str.length()) {
                offset++;
                switch (c = str.charAt(offset)) {
                    case '%':
                        buf.append('%');
                        break;
                    case 'b':
                        style ^= Font.STYLE_BOLD;
                        break;
                    case 'i':
                        style ^= Font.STYLE_ITALIC;
                        break;
                    case 'u':
                        style ^= Font.STYLE_UNDERLINED;
                        break;
                    default:
                        buf.append('%');
                        buf.append(c);
                        break;
                }
            } else {
                buf.append(c);
            }
            // Text gathered under the old style is flushed when the style changes or a newline
            // arrives. The continuation flag set after a flush keeps the following segment on the
            // same line instead of starting a new one.
            if (style != previous || newline == true) {
                if (buf.length() > 0) {
                    addSegment(buf.toString(), previous);
                    buf.setLength(0);
                    style |= 1 << 12;
                }
                previous = style;
            }
            if (newline == true) {
                addSegment("\n", 0);
                newline = false;
            }
        }
        if (buf.length() > 0) {
            addSegment(buf.toString(), style);
        }
    }

    public final void clear() {
        offsetX = 0;
        offsetY = 0;
        segments.removeAllElements();
        wrapped.removeAllElements();
    }

    /**
     * The font argument packs options: bits 0x60 pick the face, 0x18 the size, and 0x2000 turns
     * off breaking at spaces. Invalid face or size values fall back to the system face and medium
     * size, so 0 gives system face, medium size.
     */
    public final void layout(int x1, int y1, int x2, int y2, int font) {
        int w = x2 - x1;
        int h = y2 - y1;
        boolean wrap = true;
        Segment seg = null;
        Segment wrapseg = null;

        // флаг 0x2000 отключает перенос по словам
        if ((font & 0x2000) != 0) {
            wrap = false;
        }
        left = x1;
        top = y1;
        right = x2;
        bottom = y2;
        scrollOffset = 0;
        fontFace = font & 0x60;
        if (fontFace != 0 && fontFace != Font.FACE_PROPORTIONAL && fontFace != Font.FACE_MONOSPACE) {
            fontFace = Font.FACE_SYSTEM;
        }
        fontSize = font & 0x18;
        if (fontSize != Font.SIZE_SMALL && fontSize != Font.SIZE_LARGE && fontSize != Font.SIZE_MEDIUM) {
            fontSize = Font.SIZE_MEDIUM;
        }
        Font f = GraphicsUtil.createFont(fontFace, Font.STYLE_PLAIN, fontSize);
        int style = Font.STYLE_PLAIN;
        lineHeight = GraphicsUtil.getFontHeight(f);
        // Only whole lines count, and the leftover is split above and below: a height of 100 with
        // 16-pixel lines fits 6 lines, leaving 4 pixels, so verticalOffset is 2.
        visibleLines = h / lineHeight;
        verticalOffset = (bottom - top - visibleLines * lineHeight) / 2;

        wrapped.removeAllElements();
        // The line starts at -1 because the first segment, lacking the continuation flag, or a
        // newline segment advances it before any piece uses it.
        int line = -1;
        // ширина уже занятой части текущей строки
        int charOffset = 0;
        int breakPosition = 0;
        int breakCharOffset = 0;
        for (int i = 0; i < segments.size(); i++) {
            int offset = 0;
            int lineStart = 0;

            seg = (Segment) segments.elementAt(i);
            String s = seg.text;
            int s_style = seg.style;
            // Newline segments only advance the line and reset the used width; they are never
            // added to wrapped.
            if (s.compareTo("\n") == 0) {
                charOffset = 0;
                line++;
                continue;
            }
            // A continuation segment keeps charOffset, so its pieces are measured after the width
            // already used on the line.
            if ((s_style & 0x1000) != 0) {
                s_style &= ~0x1000;
            } else {
                charOffset = 0;
                line++;
            }
            if (style != s_style) {
                f = GraphicsUtil.createFont(fontFace, s_style, fontSize);
                style = s_style;
            }
            // ширина текущего куска фрагмента
            int segmentWidth = 0;
            offset = 0;
            breakPosition = 0;
            breakCharOffset = 0;
            for (offset = 0; offset < s.length(); offset++) {
              int charwidth = 0;
              // Remembers the last space in the current piece and the piece width before it, as
              // the preferred break point.
              if(wrap == true && s.charAt(offset) == ' ') {
                breakPosition = offset;
                breakCharOffset = segmentWidth;
              }
              charwidth = s.charAt(offset) == '\n' ? 0 : GraphicsUtil.charWidth(f, s.charAt(offset));

              // On overflow, the break falls at the last space after lineStart when word wrap is
              // on; otherwise it falls at the overflowing character, so text is still cut with
              // wrap off. For example, with w = 50, 10-pixel characters and "aaa bbb", the second
              // b overflows: "aaa" of width 30 is emitted, the space is skipped, and scanning
              // resumes at the first b on the next line.
              if (charOffset + charwidth > w) {
                if(wrap == true && breakPosition > lineStart) {
                    offset = breakPosition;
                    segmentWidth = breakCharOffset;
                }
                wrapseg = new Segment();
                wrapseg.text = s.substring(lineStart, offset);
                wrapseg.style = style;
                wrapseg.width = segmentWidth;
                wrapseg.line = line++;
                wrapped.addElement(wrapseg);
                segmentWidth = 0;
                lineStart = offset;
                charOffset = 0;
                if (s.charAt(offset) == ' ') {
                    lineStart++;
                    continue;
                }
              }
              charOffset += charwidth;
              segmentWidth += charwidth;
            }
            // The unbroken tail stays on the current line without advancing it, so a following
            // continuation segment can share that line.
            if (lineStart < offset) {
                        wrapseg = new Segment();
            wrapseg.text = s.substring(lineStart, offset);
                wrapseg.style = style;
                wrapseg.width = segmentWidth;
                wrapseg.line = line;
                wrapped.addElement(wrapseg);
            }
        }
        lineCount = line + 1;

        // Trims one trailing space from the last piece of each line and one leading space from the
        // first piece of the next line; one-character pieces are left as they are.
        int tmpLine = 0;
        for (int i = 0; i < wrapped.size(); i++) {
            if (((Segment) wrapped.elementAt(i)).line != tmpLine) {
                if (i > 0) {
                    seg = (Segment) wrapped.elementAt(i - 1);
                    if (seg.text.length() > 1 && seg.text.charAt(seg.text.length() - 1) == ' ') {
                        seg.text = seg.text.substring(0, seg.text.length() - 1);
                      wrapped.setElementAt(seg, i - 1);
                    }
                }
                tmpLine = ((Segment) wrapped.elementAt(i)).line;
                seg = (Segment) wrapped.elementAt(i);
                if (seg.text.length() > 1 && seg.text.charAt(0) == ' ') {
                    seg.text = seg.text.substring(1, seg.text.length());
                    wrapped.setElementAt(seg, i);
                }
            }
        }
    }

    public final void scrollBy(int offset) {
        // An offset of 0 jumps back to the top. Otherwise the result is clamped to 0..lineCount -
        // visibleLines, so 20 lines with 6 visible allow offsets 0 to 14. When everything fits,
        // the upper bound is negative and the second check pins the result to 0.
        scrollOffset = (offset == 0) ? 0 : (scrollOffset + offset);
        if (scrollOffset > lineCount - visibleLines)
            scrollOffset = lineCount - visibleLines;
        if (scrollOffset < 0)
            scrollOffset = 0;
    }

    public final void pageDown() {
        scrollBy(visibleLines);
    }

    public final void pageUp() {
        scrollBy(-visibleLines);
    }

    /**
     * Рисует текст в заданном графическом контексте.
     * @param g Контекст графики.
     * @param hcentered Центрировать строки по горизонтали.
     * @param drawScrollBar Рисовать полосу прокрутки.
     */
    public final void paint(Graphics g, boolean hcentered, boolean drawScrollBar) {
        int sty = -1;
        Font f = null;
        Segment seg = null;
        int spacing = 0;
        int lineSpacing    = 0;
        // Local x within the line, shadowing the offsetX field; the field is added on top as a
        // shift for the whole panel.
        int offsetX = 0;
        int firstSeg = 0;
        int lastLine = -1;
        int linein = 0;

        // The caller's font is saved and restored after drawing, because pieces switch fonts by
        // style.
        f = GraphicsUtil.getFont(g);
        for (firstSeg = 0; firstSeg < wrapped.size()
                && ((Segment) wrapped.elementAt(firstSeg)).line < scrollOffset; firstSeg++);
        if (firstSeg == wrapped.size()) {
            return;
        }
        // When there are fewer lines than fit, the spare height is spread into lineCount + 1 equal
        // gaps. With 6 visible, 2 lines and 16-pixel lines, the gap is 4 * 16 / 3 = 21, so lines
        // sit 37 pixels apart with 21 above the first.
        if (lineCount < visibleLines) {
                spacing = (visibleLines - lineCount) * lineHeight / (lineCount + 1);
        }
        lineSpacing = lineHeight + spacing;
        linein = scrollOffset;
        for (int i=firstSeg; i < wrapped.size(); i++) {
                seg = (Segment) wrapped.elementAt(i);
                if (lastLine != seg.line) {
                    // Pieces are stored in line order, so the first piece past the visible window
                    // ends the drawing.
                    if (seg.line - linein >= visibleLines) {
                            break;
                    }
                    lastLine = seg.line;
                if (hcentered) {
                    // Sums the widths of every later piece on the same line to centre it between
                    // left and right. 3 pixels are added when a scroll bar was asked for but all
                    // lines fit.
                    int lineWidth = seg.width;
                    for (int j = i + 1; j < wrapped.size(); j++) {
                        if (((Segment) wrapped.elementAt(j)).line == lastLine) {
                            lineWidth += ((Segment) wrapped.elementAt(j)).width;
                        }
                    }
                    offsetX = (right - left - lineWidth) / 2;
                    if (drawScrollBar && visibleLines >= lineCount) {
                        offsetX += 3;
                    }
                } else {
                    offsetX = 0;
                }
            }
            // sty starts at -1, so the first piece always sets a font; after that the font is
            // rebuilt only when the style changes.
            if (seg.style != sty) {
                GraphicsUtil.setFont(g, GraphicsUtil.createFont(fontFace, sty = seg.style, fontSize));
            }

            if (seg.text.length() != 1 || seg.text.charAt(0) != '\n') {
                GraphicsUtil.drawText(g, seg.text, this.offsetX + left + offsetX,
                         this.offsetY + top + verticalOffset + (seg.line - linein) * lineSpacing + spacing, 0);
                offsetX += seg.width;
            }
        }
        GraphicsUtil.setFont(g, f);

        if (drawScrollBar && visibleLines < lineCount) {
            GraphicsUtil.drawRect(g, right + 1, top, 6, bottom - top + 1);
            // The thumb's size and position are proportional to the visible share and to
            // scrollOffset within the inner height, then clipped so it ends above bottom - 1. With
            // an inner height of 100, 6 of 20 lines shown and scrollOffset 14, the height of 30 at
            // offset 70 is clipped to 29.
            int barHeight = (bottom - top - 2) * visibleLines / lineCount;
            int barYOffset = (bottom - top - 2) * scrollOffset / lineCount;
            if (barHeight + top + 2 + barYOffset >= bottom - 1) {
                barHeight = bottom - 1 - top - 2 - barYOffset;
            }
            GraphicsUtil.fillRect(g, right + 3, top + 2 + barYOffset, 2, barHeight);
        }
    }
}
