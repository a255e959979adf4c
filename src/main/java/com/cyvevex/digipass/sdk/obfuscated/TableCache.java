package com.cyvevex.digipass.sdk.obfuscated;

import app.crypto.CryptoUtils;
import app.data.tables.ArrayFactory;
import app.data.tables.DataTables;
import app.bitmatrix.BitMatrix;

/**
 * Lazily builds and holds the fixed lookup tables. Each loader fills its field on the first call
 * that finds it null, then returns that same instance on every later call. Callers share one
 * object, so any change a caller makes to a table is seen by every other caller.
 */
public final class TableCache {
    private static BitMatrix cachedTableA;
    private static BitMatrix cachedTableB;
    private static byte[][][][] cachedMatrixC;
    private static byte[][][][] cachedMatrixD;
    private static byte[][][][][] cachedCubeE;
    private static byte[][][][][] cachedCubeF;
    private static byte[][][][][][] cachedHexG;
    private static byte[][][][][] cachedCubeH;
    private static byte[][][][][][] cachedHexI;
    private static byte[][][][] cachedMatrixJ;
    private static byte[][][][][] cachedCubeK;
    private static byte[][][][] cachedMatrixL;

    /** Returns table A. Cached after first call. */
    public static BitMatrix loadTableA() {
        // The null check is the only guard, so every call returns the first instance built. A
        // table is not rebuilt unless its field is null again.
        if (cachedTableA == null) {
            // The buffer size is fixed. The decoded chunks below are expected to fill it end to
            // end; the loader does not check that they do.
            byte[] allData = new byte[131120];
            int offset = 0;
            // Each call writes its decoded bytes starting at offset, and the returned count moves
            // offset on. The chunks are therefore concatenated in exactly this order, and
            // reordering the lines changes the table.
            offset += CryptoUtils.hexToBytes(SdkConstants.Table.tableData,
                    allData, offset);
            offset += CryptoUtils.hexToBytes(SdkConstants.EncodedDataBlock.encodedPayload,
                    allData, offset);
            offset += CryptoUtils.hexToBytes(SdkConstants.Payload.encoded,
                    allData, offset);
            offset += CryptoUtils.hexToBytes(SdkConstants.EncodedPayload.payload,
                    allData, offset);
            offset += CryptoUtils.hexToBytes(SdkConstants.ConstantHolder.data,
                    allData, offset);
            offset += CryptoUtils.hexToBytes(SdkConstants.Table2.data,
                    allData, offset);
            // The last chunk's returned count is not added to offset, because nothing is appended
            // after it.
            CryptoUtils.hexToBytes(SdkConstants.LookupTable.encodedData,
                    allData, offset);

            // Parsing runs only after all chunks are in place, so the whole buffer must be
            // assembled first.
            cachedTableA = DataTables.parseState(allData);

        }
        return cachedTableA;
    }

    /** Returns table B. Cached after first call. */
    public static BitMatrix loadTableB() {
        if (cachedTableB == null) {
            // Same 131120-byte layout as table A, filled from a different set of chunks in the
            // order shown.
            byte[] allData = new byte[131120];
            int offset = 0;
            offset += CryptoUtils.hexToBytes(KeyConfig.DataHolder.data,
                    allData, offset);
            offset += CryptoUtils.hexToBytes(KeyConfig.Constants.encodedData,
                    allData, offset);
            offset += CryptoUtils.hexToBytes(KeyConfig.Table.data,
                    allData, offset);
            offset += CryptoUtils.hexToBytes(KeyConfig.Constants2.encodedData,
                    allData, offset);
            offset += CryptoUtils.hexToBytes(KeyConfig.TableHolder.table,
                    allData, offset);
            offset += CryptoUtils.hexToBytes(KeyConfig.Table2.encodedData,
                    allData, offset);
            CryptoUtils.hexToBytes(KeyConfig.EncodedTable.table,
                    allData, offset);

            // Parsed the same way as table A, so both results have the same shape.
            cachedTableB = DataTables.parseState(allData);

        }
        return cachedTableB;
    }

    /** Returns matrix C. Cached after first call. */
    public static byte[][][][] loadMatrixC() {
        if (cachedMatrixC == null) {
            // Unlike the chunked loaders, this decodes a single string. The buffer is therefore
            // exactly as long as that string's decoded bytes.
            byte[] rawData = CryptoUtils.hexStringToBytes(KeyDataOne.hexData);
            // The empty target is allocated first so the masking step can fill it in place.
            cachedMatrixC = ArrayFactory.newBlockTableA();
            // Fills cachedMatrixC from rawData. The field is already non-null before this call
            // finishes.
            DataTables.xorMaskA(rawData, cachedMatrixC);
            
        }
        return cachedMatrixC;
    }

    /** Returns matrix D. Cached after first call. */
    public static byte[][][][] loadMatrixD() {
        if (cachedMatrixD == null) {
            // 65536 bytes in total, split across four chunks concatenated in order.
            byte[] rawData = new byte[65536];
            int offset = 0;
            offset += CryptoUtils.hexToBytes(ConstantsHolder.EncodedTable.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantsHolder.Table.payload,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantsHolder.StringTable.data,
                    rawData, offset);
            CryptoUtils.hexToBytes(ConstantsHolder.StringTable2.data,
                    rawData, offset);

            // Allocated before unpacking because the unpack call writes into the array it is
            // given.
            cachedMatrixD = ArrayFactory.newWideTableA();
            DataTables.unpackLookupA(rawData, cachedMatrixD);

        }
        return cachedMatrixD;
    }

    /** Returns cube E. Cached after first call. */
    public static byte[][][][][] loadCubeE() {
        if (cachedCubeE == null) {
            // 61440 bytes, assembled from four chunks in the order listed.
            byte[] rawData = new byte[61440];
            int offset = 0;
            offset += CryptoUtils.hexToBytes(ConstantHolder.Holder.encodedPayload,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantHolder.DataBlock.encodedPayload,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantHolder.EncodedTable.encodedBlob,
                    rawData, offset);
            CryptoUtils.hexToBytes(ConstantHolder.EncodedBlob.hexPayload,
                    rawData, offset);

            // Paired with unpackSboxA. Cube K uses the B variants of the same two calls, so the A
            // and B names must not be swapped.
            cachedCubeE = ArrayFactory.newSliceTableA();
            DataTables.unpackSboxA(rawData, cachedCubeE);

        }
        return cachedCubeE;
    }

    /** Returns cube F. Cached after first call. */
    public static byte[][][][][] loadCubeF() {
        if (cachedCubeF == null) {
            // 147456 bytes, assembled from eight chunks. Cube H uses the same size.
            byte[] rawData = new byte[147456];
            int offset = 0;
            offset += CryptoUtils.hexToBytes(ConstantTables.HexConstants.hexValue,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantTables.HexTable.hexPayload,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantTables.ConstantHolder.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantTables.EncodedBlock.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantTables.HexTable2.hexData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantTables.HexConstants2.hexBlob,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantTables.HexBlob.hexData,
                    rawData, offset);
            CryptoUtils.hexToBytes(ConstantTables.HexBlobHolder.hexData,
                    rawData, offset);

            // Uses the B round-table layout, matching unpackRoundKeysB below.
            cachedCubeF = ArrayFactory.newRoundTableB();
            DataTables.unpackRoundKeysB(rawData, cachedCubeF);

        }
        return cachedCubeF;
    }

    /** Returns table G. Cached after first call. */
    public static byte[][][][][][] loadHexG() {
        if (cachedHexG == null) {
            byte[] rawData = new byte[110592];
            int offset = 0;
            offset += CryptoUtils.hexToBytes(ConstantTables2.EncodedBlob.encodedBlob,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantTables2.EncodedBlob2.payload,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantTables2.Data.table,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantTables2.HexDataHolder.hexData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantTables2.HexDataHolder2.hexData,
                    rawData, offset);
            CryptoUtils.hexToBytes(ConstantTables2.Tables.encodedTable,
                    rawData, offset);

            // Uses the B big-table layout, matching unpackRoundB below.
            cachedHexG = ArrayFactory.newBigTableB();
            DataTables.unpackRoundB(rawData, cachedHexG);

        }
        return cachedHexG;
    }

    /** Returns cube H. Cached after first call. */
    public static byte[][][][][] loadCubeH() {
        if (cachedCubeH == null) {
            // Same size as cube F, but built with the A layout and unpack variant.
            byte[] rawData = new byte[147456];
            int offset = 0;
            offset += CryptoUtils.hexToBytes(StringConstants.StringTable.data,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(StringConstants.DataHolder.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(StringConstants.EncodedData.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(StringConstants.EncodedPayload.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(StringConstants.EncodedTable.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(StringConstants.Strings.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(StringConstants.StringTable2.encodedData,
                    rawData, offset);
            CryptoUtils.hexToBytes(StringConstants.EncodedTable2.encodedValue,
                    rawData, offset);

            // Uses the A round-table layout, matching unpackRoundKeysA below.
            cachedCubeH = ArrayFactory.newRoundTableA();
            DataTables.unpackRoundKeysA(rawData, cachedCubeH);

        }
        return cachedCubeH;
    }

    /** Returns table I. Cached after first call. */
    public static byte[][][][][][] loadHexI() {
        if (cachedHexI == null) {
            // Same size as table G, but built with the A layout and unpack variant.
            byte[] rawData = new byte[110592];
            int offset = 0;
            offset += CryptoUtils.hexToBytes(ConstantStrings.Table.payload,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantStrings.Constants.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantStrings.HexTables.hexData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantStrings.EncodedTable.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(ConstantStrings.EncodedStrings.encodedBlob,
                    rawData, offset);
            CryptoUtils.hexToBytes(ConstantStrings.EncodedTable2.encodedBlob,
                    rawData, offset);

            // Uses the A big-table layout, matching unpackRoundA below.
            cachedHexI = ArrayFactory.newBigTableA();
            DataTables.unpackRoundA(rawData, cachedHexI);

        }
        return cachedHexI;
    }

    /** Returns matrix J. Cached after first call. */
    public static byte[][][][] loadMatrixJ() {
        if (cachedMatrixJ == null) {
            // Same 65536-byte size as matrix D; its counterpart here uses the B variants.
            byte[] rawData = new byte[65536];
            int offset = 0;
            offset += CryptoUtils.hexToBytes(StringTable.Data.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(StringTable.ConstantHolder.encodedText,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(StringTable.Strings.hexData,
                    rawData, offset);
            CryptoUtils.hexToBytes(StringTable.EncodedStrings.encodedData,
                    rawData, offset);

            // Uses the B wide-table layout, matching unpackLookupB below.
            cachedMatrixJ = ArrayFactory.newWideTableB();
            DataTables.unpackLookupB(rawData, cachedMatrixJ);

        }
        return cachedMatrixJ;
    }

    /** Returns cube K. Cached after first call. */
    public static byte[][][][][] loadCubeK() {
        if (cachedCubeK == null) {
            // Same 61440-byte size as cube E, but with the B layout.
            byte[] rawData = new byte[61440];
            int offset = 0;
            offset += CryptoUtils.hexToBytes(SliceTableConstants.Table.payload,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(SliceTableConstants.EncodedTable.encodedData,
                    rawData, offset);
            offset += CryptoUtils.hexToBytes(SliceTableConstants.StringTable.data,
                    rawData, offset);
            CryptoUtils.hexToBytes(SliceTableConstants.StringTable2.data,
                    rawData, offset);

            // Uses the B slice-table layout, matching unpackSboxB below.
            cachedCubeK = ArrayFactory.newSliceTableB();
            DataTables.unpackSboxB(rawData, cachedCubeK);

        }
        return cachedCubeK;
    }

    /** Returns matrix L. Cached after first call. */
    public static byte[][][][] loadMatrixL() {
        if (cachedMatrixL == null) {
            // Single-string source, decoded the same way as matrix C.
            byte[] rawData = CryptoUtils.hexStringToBytes(KeyDataTwo.hexData);
            cachedMatrixL = ArrayFactory.newBlockTableB();
            // Uses the B variants, the counterpart of loadMatrixC's A pair.
            DataTables.xorMaskB(rawData, cachedMatrixL);

        }
        return cachedMatrixL;
    }

}
