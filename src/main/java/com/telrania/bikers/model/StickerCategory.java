package com.telrania.bikers.model;

/**
 * A sticker pack of the sticker category list: the same fields as an overlay pack.
 */
public class StickerCategory extends OverlayCategory {
}
