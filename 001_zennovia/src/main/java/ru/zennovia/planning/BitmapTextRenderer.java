/*
 * Draws bitmap-font text onto MIDP Images, using a glyph sheet and glyph table read from
 * M.instance.font. Each table row gives a glyph's x in the sheet, its advance width and its y in
 * the sheet. The seven-argument drawText and its overloads place one unwrapped String line, while
 * drawTextPage and drawBytesWrapped word-wrap a String or byte array line by line until the image
 * height runs out. splitLines runs the same byte wrapping without drawing, to record where each
 * page begins. Printable ASCII maps to glyphs 0..93, negative bytes or chars from 1040 up continue
 * after that, and anything else is a 4-pixel gap. The glyph table is static, so loadFont on any
 * instance changes it for all of them, while each instance keeps its own sheet.
 */
package ru.zennovia.planning;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapTextRenderer {
    /**
     * Holds every glyph of the default variant; drawing clips to one glyph's cell and draws the
     * whole sheet shifted so that cell lands at the pen position.
     */
    private Image imgFont;
    /**
     * Indexed by glyph index: [0] is the glyph's x in imgFont, [1] its advance width, [2] its y in
     * imgFont. Because it is static, the most recent loadFont call decides what every instance
     * measures and draws with.
     */
    private static int[][] glyphTable;
    public Image img;
    public int variant;
    public int prevChar = -1;
    public int scrollY = 0;
    public int lineHeight;

    public BitmapTextRenderer() {
        this.loadFont();
    }

    /**
     * Copies the references held by M.instance.font at the moment of the call; calling it again
     * picks up whatever that font holds then.
     */
    public void loadFont() {
        this.imgFont = M.instance.font.sheet;
        glyphTable = M.instance.font.glyphTable;
    }

    /**
     * Splits the text into pages that fit the image. Each element is an int[1] holding the
     * byte offset where a page starts; the last element, negated, is the text's length.
     */
    public Vector splitLines(byte[] rawText, Image outputImage, int startY) {
        // Both buffers have 50 slots, so one line's committed glyphs and its pending word must
        // each stay within 50 entries.
        short[] confirmedIndices = new short[50];
        short[] tempIndices = new short[50];
        Vector pageStarts = new Vector();
        // The first page always starts at offset 0, so even empty text yields one entry.
        pageStarts.addElement(new int[]{0});
        int textLength = rawText.length;
        int currentIdx = 0;
        // Read straight from the font; this local hides the lineHeight field.
        int lineHeight = M.instance.font.lineHeight;
        int currentLineWidth = 0;
        int imgWidth = outputImage.getWidth();
        int imgHeight = outputImage.getHeight();
        int drawableOffset = 0;
        int tempIndexCount = 0;
        int lineCount = 0;
        int tempLineWidth = 0;
        int pageCount = 0;
        int lastPageStart = 0;
        int finished = 0;
        while (currentIdx < textLength) {
            // A line is laid out only while its bottom stays strictly above the image height;
            // otherwise the code below the branch opens a new page at currentIdx. Example: startY
            // 0, lineHeight 10 and height 35 admit lines ending at 10, 20 and 30, then 40 fails,
            // so each page gets three lines.
            if (startY + (lineCount + 1) * lineHeight < imgHeight) {
                // Scans one line: tempIndices and tempLineWidth hold the pending word,
                // currentLineWidth is what is already committed, and finished stops the scan at
                // the line's end.
                while (currentIdx + tempIndexCount < textLength && finished == 0) {
                    int c = rawText[currentIdx + tempIndexCount];
                    // The pending word is committed and the newline consumed only when the word
                    // fits. Otherwise the newline stays unconsumed and the word carries to the
                    // next line, where the newline is met again.
                    if (c == 10) {
                        if (currentLineWidth + tempLineWidth <= imgWidth) {
                            for (int n = 0; n < tempIndexCount; n++) {
                                confirmedIndices[drawableOffset + n] = tempIndices[n];
                            }
                            drawableOffset += tempIndexCount;
                            currentIdx += tempIndexCount;
                            tempIndexCount = 0;
                            currentLineWidth += tempLineWidth;
                            tempLineWidth = 0;
                            ++currentIdx;
                        }
                        finished = 1;
                        continue;
                    }
                    // Printable ASCII maps to 0..93. The cp1251 letters (bytes -64..-1) map upward
                    // from c + 158, so byte -64 lands on 94, just after '~'. Any other byte gets -1
                    // and is measured as a 4-pixel gap.
                    int glyphIndex = c >= 33 && c <= 126 ? c - 33 : (c >= -64 && c < 0 ? c + 158 : -1);
                    int glyphWidth = glyphIndex == -1 ? 4 : glyphTable[glyphIndex][1];
                    // A glyph above index 0 extends the pending word; any other value, including
                    // the 4-pixel gap, is a break point where the pending word gets committed.
                    if (glyphIndex > 0) {
                        // Word wider than a whole line: if nothing is committed yet, the part
                        // scanned so far is forced onto this line and the overflowing glyph starts
                        // the next one. Otherwise the line just ends and the whole word carries
                        // over.
                        if (glyphWidth + tempLineWidth > imgWidth) {
                            if (currentLineWidth == 0) {
                                drawableOffset = tempIndexCount;
                                currentIdx += tempIndexCount;
                                tempIndexCount = 0;
                                currentLineWidth = tempLineWidth;
                                tempLineWidth = 0;
                            }
                            finished = 1;
                            continue;
                        }
                        tempIndices[tempIndexCount] = (short) glyphIndex;
                        tempLineWidth += glyphWidth;
                        ++tempIndexCount;
                        continue;
                    }
                    // At a break point the pending word is committed if it fits, then the break
                    // glyph itself is added if there is room. Otherwise the break glyph is
                    // consumed and dropped, so the next line does not begin with it. Example:
                    // width 20, committed 18, gap 4 gives 22 > 20, so the gap is skipped.
                    if (currentLineWidth + tempLineWidth <= imgWidth) {
                        for (int n = 0; n < tempIndexCount; n++) {
                            confirmedIndices[drawableOffset + n] = tempIndices[n];
                        }
                        drawableOffset += tempIndexCount;
                        currentIdx += tempIndexCount;
                        tempIndexCount = 0;
                        currentLineWidth += tempLineWidth;
                        tempLineWidth = 0;
                        if (currentLineWidth + glyphWidth <= imgWidth) {
                            confirmedIndices[drawableOffset] = (short) glyphIndex;
                            currentLineWidth += glyphWidth;
                            ++drawableOffset;
                            ++currentIdx;
                            continue;
                        }
                        ++currentIdx;
                        finished = 1;
                        continue;
                    }
                    // The pending word does not fit, so the line ends without consuming it.
                    // tempIndexCount and tempLineWidth survive, so the next line resumes scanning
                    // after that word instead of measuring it again.
                    finished = 1;
                }
                // end of text reached: the last pending word belongs to this line when it fits
                if (finished == 0 && currentLineWidth + tempLineWidth <= imgWidth) {
                    currentIdx += tempIndexCount;
                    tempIndexCount = 0;
                }
                // Only per-line state resets here; a carried-over pending word is kept on purpose.
                finished = 0;
                lineCount++;
                currentLineWidth = 0;
                drawableOffset = 0;
                continue;
            }
            // No more lines fit on this page, so the next page starts at the first byte not yet
            // placed, which excludes any carried pending word.
            lineCount = 0;
            pageStarts.addElement(new int[]{currentIdx});
            ++pageCount;
            lastPageStart = currentIdx;
        }
        // The end of the text is stored negated so callers can tell where the last page ends.
        // Empty text gives no negated entry.
        if (lastPageStart != currentIdx) {
            pageStarts.addElement(new int[]{-currentIdx});
        }
        return pageStarts;
    }

    /**
     * The short overloads forward to the seven-argument drawText, filling in align 0, y 0, offsetX
     * 0, sheet drawing and M.instance.font.fontId as the variant wherever those are not given.
     */
    protected void drawText(String text, Image target) {
        this.drawText(text, target, 0);
    }

    protected void drawText(String text, Image target, boolean useGlyphImages) {
        this.drawText(text, target, 0, useGlyphImages);
    }

    protected void drawText(String text, Image target, int align) {
        this.drawText(text, target, align, 0, false, M.instance.font.fontId, 0);
    }

    protected void drawText(String text, Image target, int align, int y, int offsetX) {
        this.drawText(text, target, align, y, false, M.instance.font.fontId, offsetX);
    }

    protected void drawText(String text, Image target, int align, boolean useGlyphImages) {
        this.drawText(text, target, align, 0, useGlyphImages, M.instance.font.fontId, 0);
    }

    protected void drawText(String text, Image target, int align, int y) {
        this.drawText(text, target, align, y, false, M.instance.font.fontId, 0);
    }

    /**
     * Draws a single unwrapped line. align 0 puts the text at offsetX, 1 centres it and 2
     * right-aligns it. Any other value starts at x 0. A variant other than the default is drawn
     * from per-glyph images and sized by fontIds.
     */
    protected void drawText(String text, Image target, int align, int y, boolean useGlyphImages, int fontVariant, int offsetX) {
        // Draws straight onto target through its Graphics, so target must be a mutable Image;
        // MIDP's getGraphics throws for immutable ones.
        Graphics graphics = target.getGraphics();
        Image glyphImage = null;
        int length = text.length();
        int x = 0;
        int textWidth = 0;
        int glyphHeight;
        // Cell height for sheet drawing: the font's line height for the default variant, otherwise
        // that variant's entry in fontIds.
        if (fontVariant == M.instance.font.fontId) {
            glyphHeight = M.instance.font.lineHeight;
        } else {
            glyphHeight = M.instance.font.fontIds[fontVariant];
        }
        // first pass: measure the whole string for alignment
        for (int k = 0; k < length; k++) {
            char ch = text.charAt(k);
            glyphImage = null;
            int charIndex;
            if (ch >= 33 && ch <= 126) {
                charIndex = ch - 33;
            } else if (ch >= 1040 && ch - 946 < glyphTable.length) {
                charIndex = ch - 946;
            } else {
                charIndex = -1;
            }
            if (fontVariant != M.instance.font.fontId && charIndex != -1) {
                glyphImage = M.instance.font.createGlyphFromFont(fontVariant, charIndex, M.instance.colorLight, M.instance.colorDark);
                textWidth += glyphImage.getWidth();
            } else {
                textWidth += charIndex == -1 ? 4 : glyphTable[charIndex][1];
            }
        }
        switch (align) {
            case 0:
                x = offsetX;
                break;
            case 1:
                // Example: a 100-pixel target and a 37-pixel string give x = 63 / 2 = 31. A string
                // wider than the target gets a negative x and is cut off on both sides.
                x = (target.getWidth() - textWidth) / 2;
                break;
            case 2:
                x = target.getWidth() - textWidth;
                break;
            default:
                break;
        }
        // Second pass repeats the mapping so x advances by exactly the widths summed above;
        // unknown characters only move x by 4.
        for (int k = 0; k < length; k++) {
            char ch = text.charAt(k);
            int charIndex;
            if (ch >= 33 && ch <= 126) {
                charIndex = ch - 33;
            } else if (ch >= 1040 && ch - 946 < glyphTable.length) {
                charIndex = ch - 946;
            } else {
                charIndex = -1;
            }
            int width;
            if (fontVariant != M.instance.font.fontId && charIndex != -1) {
                glyphImage = M.instance.font.createGlyphFromFont(fontVariant, charIndex, M.instance.colorLight, M.instance.colorDark);
                width = glyphImage.getWidth();
            } else {
                width = charIndex == -1 ? 4 : glyphTable[charIndex][1];
            }
            if (charIndex >= 0) {
                // With useGlyphImages, the default variant builds its glyph image here, while
                // another variant reuses the image just built for its width.
                if (useGlyphImages) {
                    if (fontVariant == M.instance.font.fontId) {
                        graphics.drawImage(M.instance.font.createGlyphFromFont(fontVariant, charIndex, M.instance.colorLight, M.instance.colorDark), x, y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(glyphImage, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    // Clip to the glyph's cell at (x, y), draw the whole sheet offset by the
                    // glyph's sheet position so only that glyph shows, then restore the full clip
                    // so later draws are not cut. Without useGlyphImages even another variant is
                    // cut from imgFont, using that variant's width and height as the cell.
                    graphics.setClip(x, y, width, glyphHeight);
                    graphics.drawImage(this.imgFont, x - glyphTable[charIndex][0], y - glyphTable[charIndex][2], Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, target.getWidth(), target.getHeight());
                }
            }
            x += width;
        }
    }

    /**
     * Both wrappers drop drawTextPage's overflow result and pass lineSpacing 0, so no line is
     * shifted.
     */
    protected void drawWrappedText(String text, Image target, int align, int startY) {
        this.drawTextPage(text, target, align, startY, (byte) 0, 0);
    }

    protected void drawWrappedTextOffset(String text, Image target, int align, int startY, int offX) {
        this.drawTextPage(text, target, align, startY, (byte) 0, offX);
    }

    /**
     * Draws word-wrapped text; returns true when the text did not fit completely.
     */
    protected boolean drawTextPage(String inputString, Image outputImage, int align, int startY, byte lineSpacing, int offsetX) {
        // Same 50-slot limit as splitLines for committed glyphs and for the pending word.
        short[] finalizedItems = new short[50];
        short[] pendingItems = new short[50];
        Graphics imgGraphics = outputImage.getGraphics();
        int inputStringLength = inputString.length();
        int currentX = 0;
        int consumed = 0;
        // Lines advance 2 pixels less than the line height while each glyph is still clipped to
        // the full height, so neighbouring lines can overlap by 2 pixels.
        int lineStep = M.instance.font.lineHeight - 2;
        int lineWidth = 0;
        // Width for wrapping excludes offsetX. Centre and right alignment are measured within this
        // reduced width, without adding offsetX back.
        int maxWidth = outputImage.getWidth() - offsetX;
        int imgHeight = outputImage.getHeight();
        int finalizedItemCount = 0;
        int tempNumItems = 0;
        int currentLine = 0;
        int tempItemWidth = 0;
        boolean isEOL = false;
        // lineSpacing shifts every line up by that many steps, and the height test subtracts it
        // too, so that many more lines fit. Example: lineHeight 12 gives step 10; with startY 0,
        // lineSpacing 0 and height 45 the tests give 10, 20, 30, 40, then 50 stops, so four lines
        // are drawn.
        while (consumed < inputStringLength && startY + (currentLine + 1 - lineSpacing) * lineStep < imgHeight) {
            while (consumed + tempNumItems < inputStringLength && !isEOL) {
                char textItem = inputString.charAt(consumed + tempNumItems);
                // '\r' is the line break here, handled like byte 10 in the byte methods: the break
                // is consumed together with the pending word only when that word fits.
                if (textItem == '\r') {
                    if (lineWidth + tempItemWidth <= maxWidth) {
                        for (int n = 0; n < tempNumItems; ++n) {
                            finalizedItems[finalizedItemCount + n] = pendingItems[n];
                        }
                        finalizedItemCount += tempNumItems;
                        consumed += tempNumItems;
                        tempNumItems = 0;
                        lineWidth += tempItemWidth;
                        tempItemWidth = 0;
                        ++consumed;
                    }
                    isEOL = true;
                    continue;
                }
                int glyphIndex;
                if (textItem >= 33 && textItem <= 126) {
                    glyphIndex = textItem - 33;
                } else if (textItem >= 1040 && textItem - 946 < glyphTable.length) {
                    glyphIndex = textItem - 946;
                } else {
                    glyphIndex = -1;
                }
                int glyphWidth = glyphIndex == -1 ? 4 : glyphTable[glyphIndex][1];
                // Same word rules as splitLines: a glyph above index 0 extends the pending word,
                // anything else is a break point that commits it.
                if (glyphIndex > 0) {
                    if (glyphWidth + tempItemWidth > maxWidth) {
                        if (lineWidth == 0) {
                            finalizedItemCount = tempNumItems;
                            consumed += tempNumItems;
                            lineWidth = tempItemWidth;
                            for (int n = 0; n < tempNumItems; ++n) {
                                finalizedItems[n] = pendingItems[n];
                            }
                            tempItemWidth = 0;
                            tempNumItems = 0;
                        }
                        isEOL = true;
                        continue;
                    }
                    pendingItems[tempNumItems] = (short) glyphIndex;
                    tempItemWidth += glyphWidth;
                    ++tempNumItems;
                    continue;
                }
                if (lineWidth + tempItemWidth <= maxWidth) {
                    for (int n = 0; n < tempNumItems; ++n) {
                        finalizedItems[finalizedItemCount + n] = pendingItems[n];
                    }
                    finalizedItemCount += tempNumItems;
                    consumed += tempNumItems;
                    tempNumItems = 0;
                    lineWidth += tempItemWidth;
                    tempItemWidth = 0;
                    if (lineWidth + glyphWidth <= maxWidth) {
                        finalizedItems[finalizedItemCount] = (short) glyphIndex;
                        lineWidth += glyphWidth;
                        ++finalizedItemCount;
                        ++consumed;
                        continue;
                    }
                    ++consumed;
                    isEOL = true;
                    continue;
                }
                isEOL = true;
            }

            // end of text reached: the last pending word belongs to this line when it fits
            if (!isEOL && lineWidth + tempItemWidth <= maxWidth) {
                for (int n = 0; n < tempNumItems; ++n) {
                    finalizedItems[finalizedItemCount + n] = pendingItems[n];
                }
                finalizedItemCount += tempNumItems;
                consumed += tempNumItems;
                tempNumItems = 0;
                lineWidth += tempItemWidth;
            }

            switch (align) {
                case 0:
                    currentX = offsetX;
                    break;
                case 1:
                    // Example: maxWidth 100 and a 60-pixel line give currentX 20.
                    currentX = (maxWidth - lineWidth) / 2;
                    break;
                case 2:
                    currentX = maxWidth - lineWidth;
                    break;
                default:
                    break;
            }

            // Each committed entry is drawn with the clip-and-offset method described in drawText,
            // and a -1 entry only advances 4 pixels.
            for (int i = 0; i < finalizedItemCount; ++i) {
                short item = finalizedItems[i];
                int screenDrawWidth = item == -1 ? 4 : glyphTable[item][1];
                // The clip's top is this line's y: startY plus (currentLine - lineSpacing) steps
                // of lineStep.
                imgGraphics.setClip(currentX, startY + (currentLine - lineSpacing) * lineStep, screenDrawWidth, M.instance.font.lineHeight);
                if (item >= 0) {
                    imgGraphics.drawImage(imgFont, currentX - glyphTable[item][0], startY - glyphTable[item][2] + (currentLine - lineSpacing) * lineStep, Graphics.TOP | Graphics.LEFT);
                }
                imgGraphics.setClip(0, 0, outputImage.getWidth(), outputImage.getHeight());
                currentX += screenDrawWidth;
            }

            // The pending word is not reset, so a word carried over from a full line opens the
            // next one.
            isEOL = false;
            ++currentLine;
            lineWidth = 0;
            finalizedItemCount = 0;
        }

        // consumed counts only characters placed or dropped at a break, so a carried pending word
        // still counts as text left over.
        return consumed < inputStringLength;
    }

    /**
     * Draws word-wrapped byte text; returns the offset of the first byte that was not drawn.
     */
    protected int drawBytesWrapped(byte[] inputBytes, Image outputImage, int align, int startY) {
        // Same 50-slot limit on committed glyphs and on the pending word as in the other wrapping
        // methods.
        short[] finalizedItems = new short[50];
        short[] pendingItems = new short[50];
        Graphics imgGraphics = outputImage.getGraphics();
        int inputBytesLength = inputBytes.length;
        int currentX = 0;
        int consumed = 0;
        int lineHeight = M.instance.font.lineHeight;
        int lineWidth = 0;
        int imgWidth = outputImage.getWidth();
        int imgHeight = outputImage.getHeight();
        int finalizedItemCount = 0;
        int tempByteCounter = 0;
        int currentLine = 0;
        int tempItemWidth = 0;
        int isEOL = 0;
        // Same break and height rules as splitLines, so with an equal startY and image both fit
        // the same number of lines per page.
        while (consumed < inputBytesLength && startY + (currentLine + 1) * lineHeight < imgHeight) {
            while (consumed + tempByteCounter < inputBytesLength && isEOL == 0) {
                int currentByte = inputBytes[consumed + tempByteCounter];
                // Byte 10 ends the line and is consumed together with the pending word only when
                // that word fits; otherwise both carry to the next line.
                if (currentByte == 10) {
                    if (lineWidth + tempItemWidth <= imgWidth) {
                        for (int n = 0; n < tempByteCounter; ++n) {
                            finalizedItems[finalizedItemCount + n] = pendingItems[n];
                        }
                        finalizedItemCount += tempByteCounter;
                        consumed += tempByteCounter;
                        tempByteCounter = 0;
                        lineWidth += tempItemWidth;
                        tempItemWidth = 0;
                        ++consumed;
                    }
                    isEOL = 1;
                    continue;
                }
                int glyphIndex;
                if (currentByte >= 33 && currentByte <= 126) {
                    glyphIndex = currentByte - 33;
                } else if (currentByte >= -64 && currentByte < 0) {
                    glyphIndex = currentByte + 158;
                } else {
                    glyphIndex = -1;
                }
                int glyphWidth = glyphIndex == -1 ? 4 : glyphTable[glyphIndex][1];
                // As in splitLines, a glyph above index 0 extends the pending word and any other
                // value is a break point.
                if (glyphIndex > 0) {
                    if (glyphWidth + tempItemWidth > imgWidth) {
                        if (lineWidth == 0) {
                            finalizedItemCount = tempByteCounter;
                            consumed += tempByteCounter;
                            lineWidth = tempItemWidth;
                            for (int n = 0; n < tempByteCounter; ++n) {
                                finalizedItems[n] = pendingItems[n];
                            }
                            tempItemWidth = 0;
                            tempByteCounter = 0;
                        }
                        isEOL = 1;
                        continue;
                    }
                    pendingItems[tempByteCounter] = (short) glyphIndex;
                    tempItemWidth += glyphWidth;
                    ++tempByteCounter;
                    continue;
                }
                if (lineWidth + tempItemWidth <= imgWidth) {
                    for (int n = 0; n < tempByteCounter; ++n) {
                        finalizedItems[finalizedItemCount + n] = pendingItems[n];
                    }
                    finalizedItemCount += tempByteCounter;
                    consumed += tempByteCounter;
                    tempByteCounter = 0;
                    lineWidth += tempItemWidth;
                    tempItemWidth = 0;
                    if (lineWidth + glyphWidth <= imgWidth) {
                        finalizedItems[finalizedItemCount] = (short) glyphIndex;
                        lineWidth += glyphWidth;
                        ++finalizedItemCount;
                        ++consumed;
                        continue;
                    }
                    ++consumed;
                    isEOL = 1;
                    continue;
                }
                isEOL = 1;
            }

            // end of text reached: the last pending word belongs to this line when it fits
            if (isEOL == 0 && lineWidth + tempItemWidth <= imgWidth) {
                for (int n = 0; n < tempByteCounter; ++n) {
                    finalizedItems[finalizedItemCount + n] = pendingItems[n];
                }
                finalizedItemCount += tempByteCounter;
                consumed += tempByteCounter;
                tempByteCounter = 0;
                lineWidth += tempItemWidth;
            }

            // Left alignment always starts at x 0, since this method takes no x offset.
            switch (align) {
                case 0:
                    currentX = 0;
                    break;
                case 1:
                    currentX = (imgWidth - lineWidth) / 2;
                    break;
                case 2:
                    currentX = imgWidth - lineWidth;
                    break;
                default:
                    break;
            }

            for (int i = 0; i < finalizedItemCount; ++i) {
                short item = finalizedItems[i];
                int segmentToDrawLen = item == -1 ? 4 : glyphTable[item][1];
                // Lines advance by the full line height here, unlike the shortened step in
                // drawTextPage.
                imgGraphics.setClip(currentX, startY + currentLine * lineHeight, segmentToDrawLen, lineHeight);
                if (item >= 0) {
                    imgGraphics.drawImage(this.imgFont, currentX - glyphTable[item][0], startY - glyphTable[item][2] + currentLine * lineHeight, Graphics.TOP | Graphics.LEFT);
                }
                imgGraphics.setClip(0, 0, outputImage.getWidth(), outputImage.getHeight());
                currentX += segmentToDrawLen;
            }

            isEOL = 0;
            ++currentLine;
            lineWidth = 0;
            finalizedItemCount = 0;
        }

        // The offset excludes any pending word that did not fit, so it can serve as the start of
        // the next page.
        return consumed;
    }
}
