/*
 * Limits the length of text typed into a TextView while reporting the running count to an optional
 * counter view and listener. Length is counted in UTF-16 units, so a character outside the Basic
 * Multilingual Plane counts 2. An even limit switches to paired mode, which halves both the limit
 * and the counts. The framework calls filter on every edit: it computes the length after the edit,
 * trims oversize input at a code-point boundary, and publishes a count through showCount.
 * setSingleCount can be changed at any time and applies from the next edit.
 */
package com.prilevio.prilevio.common.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;


public class EditTextLengthFilter implements InputFilter {

    private int maxLength;// 输入的最大数
    private String mToast = null;// 提示信息
    /**
     * Added before halving in paired mode, so it decides whether an odd unit count rounds up (1)
     * or down (0).
     */
    private int mSingleCount = 1; //单双字计算 1单 2双
    private boolean isMupli = false;
    private TextView tvShowNum;
    private EditTextLengthChangeListener mEditTextLengthChangeListener;

    public EditTextLengthFilter(Context ctx, int maxLength) {
        init(ctx, maxLength, null, null, null);
    }

    /**
     * @param tvShowNum 实时显示
     */
    public EditTextLengthFilter(Context context, int maxLength,
                                TextView tvShowNum) {
        init(context, maxLength, null, tvShowNum, null);
    }

    public EditTextLengthFilter(Context context, int maxLength, String tstMsg) {
        init(context, maxLength, tstMsg, null, null);
    }

    /**
     * @param tstMsg    长度超过要替换的提示
     */
    public EditTextLengthFilter(Context context, int maxLength, TextView tvShowNum,
                                String tstMsg) {
        init(context, maxLength, tstMsg, tvShowNum, null);
    }

    public EditTextLengthFilter(Context context, int maxLength,
                                EditTextLengthChangeListener editTextNumChange) {
        init(context, maxLength, null, null, editTextNumChange);
    }

    public EditTextLengthFilter(Context context, int maxLength, String tstMsg,
                                TextView tvShowNum, EditTextLengthChangeListener editTextNumChange) {
        init(context, maxLength, tstMsg, tvShowNum, editTextNumChange);
    }

    private void init(Context context, int maxLength, String tstMsg,
                      TextView tvShowNum, EditTextLengthChangeListener editTextNumChange) {
        // An even maxLength selects paired mode: 20 becomes a limit of 10, and 19 units count as
        // (19 + 1) / 2 = 10. An odd value such as 15 stays unpaired with a limit of 15.
        isMupli = maxLength % 2 == 0 ? true : false;
        this.maxLength = isMupli ? maxLength / 2 : maxLength;
        mToast = tstMsg;
        this.tvShowNum = tvShowNum;
        mEditTextLengthChangeListener = editTextNumChange;

    }

    public void setSingleCount(int count) {
        mSingleCount = count;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Number of existing characters the edit replaces; zero for a plain insertion.
        int replaceLen = dend - dstart;
        int count = 0;
        // 当前的factLen
        int currentFact = getLength(dest.toString());

        // The replaced span is subtracted only when the source is non-empty. For a pure delete,
        // length therefore stays at the pre-delete total.
        if (replaceLen != 0 && end - start != 0) {
            CharSequence n = dest.subSequence(dstart, dend);
            count = getLength(n.toString());
        }

        String factS = source.toString();
        int factlen = getLength(factS);

        // Example: 8 units in the field with 2 replaced by 3 gives 8 + 3 - 2 = 9, or (9 + 1) / 2 =
        // 5 in paired mode.
        int length = currentFact + factlen - count;
        length = isMupli ? (length + mSingleCount) / 2 : length;

        /************* 超出最大输入限制 *****************/
        if (length > maxLength) {// 如果当前的factLen+输入的factLen超出maxLength，则不输入
            // Converts the limit back to units and subtracts the text that stays. With a limit of
            // 10 in paired mode, 18 existing units and nothing replaced, 20 - 18 = 2 units remain.
            int canLen = isMupli ? maxLength * 2 : maxLength;
            // 剩余可用的
            canLen = canLen - (currentFact - count);
            String ret = "";
            if (factlen != 0) {// TextView不允许设置输入值，只有这样子才能不背超出的字符
                // This counts the leading code points whose units fit in canLen. For canLen 3 and
                // "ab中d", the result is 3, so "ab中" is kept.
                int factCanLen = getLength(factS, canLen);
                if (factCanLen > 0) {
                    // Converts the code-point count to a char index so a surrogate pair is never
                    // split.
                    int canIndex = factS.offsetByCodePoints(0, factCanLen);
                    ret = source.subSequence(0, canIndex).toString();
                }

            }
            if (!TextUtils.isEmpty(mToast)) {
                ToastUtil.showTextViewPrompt(mToast);
            }
            // After trimming, the reported count is the full limit, even if the kept text falls
            // short of it.
            showCount(maxLength);
            return ret;
        }
        /************* 未超出输入限制 *****************/

        int showLength = 0;
        // 特殊处理 先后都单字或都是双字的情况
        if (replaceLen > 0 && length > 0 && start == 0 && end == 0) {
            if (replaceLen != currentFact && replaceLen != dest.length()) {
                if (factlen == 0) {
                    CharSequence n = dest.subSequence(dstart, dend);
                    int delCount = getLength(n.toString());
                    // The length left after the delete, counted as above: 6 units less 3 are 3,
                    // or (3 + 1) / 2 = 2 in paired mode.
                    showLength = currentFact - delCount;
                    showLength = isMupli ? (showLength + mSingleCount) / 2 : showLength;
                } else {
                    showLength = length;
                }
            }
        } else {
            showLength = length;
        }

        // 提醒剩余多少
        showCount(showLength);
        // Returning the source accepts the edit unchanged.
        return source;

    }


    private void showCount(int count) {
        if (tvShowNum != null) {
            // Shows, for example, "7/10"; in paired mode both numbers are halved values.
            String content = count + "/" + maxLength;
            tvShowNum.setText(content);
        }

        if (mEditTextLengthChangeListener != null) {
            mEditTextLengthChangeListener.currentLength(count);
        }
    }


    /**
     * 按字符单元计算长度，emoji 占 2
     */
    private int getLength(String sequence) {
        // String.length counts UTF-16 units, so a surrogate pair adds 2.
        return sequence.length();
    }

    /**
     * 在字符单元数不超过 len 的前提下，可容纳的字符（码点）个数
     */
    private int getLength(String sequence, int len) {
        // The loop stops at the first code point that pushes the unit total past len. A len of 0
        // or less returns 0.
        int count = 0;
        int number = 0;
        if (len > 0) {
            int codePointCount = sequence.codePointCount(0, sequence.length());
            for (int i = 0; i < codePointCount; i++) {
                int codeLength = 0;
                String word = "";
                int nextIndex = i + 1;
                // Each iteration takes the substring for code point i, ending at the next code
                // point's offset or at the end of the string.
                if (nextIndex < sequence.length()) {
                    int indext = sequence.offsetByCodePoints(0, i);
                    int nextChart = sequence.offsetByCodePoints(0, Math.min(nextIndex, codePointCount));
                    word = sequence.substring(indext, nextChart);
                } else {
                    int indext = sequence.offsetByCodePoints(0, i);
                    word = sequence.substring(indext);
                }
                codeLength = word.length();
                number += codeLength;
                if (number > len) {
                    break;
                }
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true for chars other than NUL, tab, newline and carriage return that are below 0x20,
     * in 0xD800 to 0xDFFF, or are 0xFFFE or 0xFFFF.
     */
    private boolean isEmoji(char codePoint) {
        return codePoint != 0x0 && codePoint != 0x9 && codePoint != 0xA && codePoint != 0xD && (codePoint < 0x20 || codePoint > 0xD7FF)
                && (codePoint < 0xE000 || codePoint > 0xFFFD);

    }

    /**
     * Receives the same count written to the counter view, on every filter pass.
     */
    public interface EditTextLengthChangeListener {
        void currentLength(int count);
    }
}
