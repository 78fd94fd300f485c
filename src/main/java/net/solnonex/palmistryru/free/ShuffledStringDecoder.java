package net.solnonex.palmistryru.free;

import java.io.UnsupportedEncodingException;

public class ShuffledStringDecoder {

    // XOR key applied last, indexed by position within each 1024-byte block
    byte xorTableA[] = new byte[1024];

    // block permutation used to unshuffle each 1024-byte block
    int shuffleOrder[] = new int[1024];

    // XOR key applied first, indexed by position within each 1024-byte block
    byte xorTableB[] = new byte[1024];

    /**
     * Decodes in place: XOR with xorTableB, unshuffle every 1024-byte block,
     * XOR with xorTableA, then drop the last 24 bytes of every block.
     */
    public String decode(byte[] inputText) {
        int i, j;
        int rem, p, pos;
        int L = inputText.length;
        byte tmp;
        int help[] = new int[1024];
        // The key index is (k+1) mod 1024 for byte k, so byte 1023 uses xorTableB[0].
        for(i=1; i <= L; i++) {
            pos=i;
            while(pos >= 1024) {
                pos = pos - 1024;
            }
            tmp = (byte) (inputText[i-1] ^ xorTableB[pos]);
            inputText[i-1] = tmp;
        }
        for(p=0; p < L; p=p+1024) {
            rem=L-p;
            if (rem>1024) {
                rem=1024;
            }
            j=0;
            // Keeps the permutation entries below rem in their order, so a short last block is
            // unshuffled with the same table. shuffleOrder must hold each of 0..1023 once to fill
            // help.
            for(i=0; i<=shuffleOrder.length-1; i++) {
                if(shuffleOrder[i]<rem) {
                    help[j]=shuffleOrder[i];
                    j++;
                }
            }
            // The swaps run from last to first, and this order is required to undo the shuffle.
            for(i=rem-1; i>=0; i--) {
                tmp=inputText[i+p];
                inputText[i+p]=inputText[p+help[i]];
                inputText[p+help[i]]=tmp;
            }
        }
        for(i=1; i <= L; i++) {
            pos=i;
            while (pos >= 1024) {
                pos = pos - 1024;
            }
            tmp = (byte) (inputText[i-1] ^ xorTableA[pos]);
            inputText[i-1] = tmp;
        }
        // Each block, the partial last one included, loses 24 bytes, so every block needs at least
        // 24. For example, L=2048 gives 2000 and L=1030 gives 982. For L=0, (L-1)/1024 is 0, so
        // the size is -24 and array creation throws.
        byte[] miniText = new byte[L - 24*((int)Math.floor(((L-1)/1024))+1)];
        int keptCount=0;
        for(i=0;i<L;i++) {
            rem=L-(int)Math.floor(i/1024)*1024;
            if(rem>1024) {rem=1024;}
            int t2 = rem+(int)Math.floor(i/1024)*1024;
            if(i < (t2-24)) {
                miniText[keptCount]=inputText[i];
                keptCount++;
            }
        }
        String result;
        try {
            result = new String(miniText, "UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            result = "error while decoding";
        }
        return result;
    }
}
