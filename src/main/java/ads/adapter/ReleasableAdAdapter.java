/*
 * An AdAdapter that can also be released through release().
 */
package ads.adapter;

import core.AdAdapter;

public interface ReleasableAdAdapter extends AdAdapter {
    void release();
}
