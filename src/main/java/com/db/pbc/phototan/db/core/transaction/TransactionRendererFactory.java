package com.db.pbc.phototan.db.core.transaction;

/**
 * Chooses the renderer for the mode RecordParser sets: 2 is a single value (HeaderTransactionRenderer
 * renders the primary value), 1 is a first field with one fallback field (SimpleTransactionRenderer)
 * and 0 is a first field with key=value pairs (PairTransactionRenderer).
 */
class TransactionRendererFactory {

    static TransactionRenderer getRenderer(int mode) {
        switch (mode) {
            case 2:
                return new HeaderTransactionRenderer();
            case 1:
                return new SimpleTransactionRenderer();
            default:
                return new PairTransactionRenderer();
        }
    }
}
