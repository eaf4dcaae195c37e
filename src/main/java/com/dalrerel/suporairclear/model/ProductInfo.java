/*
 * Enumerates the known product models, each pairing a display name, a sub-domain string, an image
 * resource, a barcode and a nano-support flag. caculateRemaining turns a filter usage count into a
 * remaining percentage. It uses a fixed scale for six models and a maxTime-relative scale for
 * KJ800G_S60.
 */
package com.dalrerel.suporairclear.model;

import com.dalrerel.suporairclear.R;

public enum ProductInfo {
    KJ520G_E09("KJ520G-E09", "airpurifier520ge9", R.drawable.img_kj520g_e09, "KJ520G-E09", false),
    KJ700G_F08("KJ700G-F08", "airpurifier700gf8", R.drawable.img_kj700g_f08, "KJ700G-F08", false),
    KJG500Z6("KJG500Z6", "airpurifier500z6", R.drawable.img_kjg500_z6, "KJG500Z6", false),
    KJ520G("KJ520G-X05", "airpurifier520g", R.drawable.img_kj520g_x05, "KJ520G", true),
    KJG420_X1("KJG420X1", "airpurifierg420x1", R.drawable.img_kjg420_x1, "KJG420-X1", false),
    KJ420G("KJ420G-X03", "airpurifier420g", R.drawable.img_kxj420g_x03, "KJ420G", false),
    KJ800G_S60("KJ800G-S60", "airclear", R.drawable.img_kj800g_s60, "KJ620G_S30", true);

    public final String name;
    public final String subDomain;
    public final int iconRes;
    public final String barcode;
    public final boolean supportNano;

    ProductInfo(String name, String subDomain, int iconRes, String barcode, boolean supportNano) {
        this.name = name;
        this.subDomain = subDomain;
        this.iconRes = iconRes;
        this.barcode = barcode;
        this.supportNano = supportNano;
    }

    public int caculateRemaining(int filterTime, double maxTime) {
        switch (this) {
            case KJ420G:
            case KJG420_X1:
            case KJ520G:
            case KJG500Z6:
            case KJ520G_E09:
            case KJ700G_F08:
                // filterTime is read on a fixed scale of ten units per percent. For example, 350
                // rounds to 35, giving 65. Math.round returns a long, so the cast back to int is
                // needed.
                return (int) (100 - Math.round(filterTime / 10.0));
            default:
                // Scales against maxTime. For example, filterTime 1500 with maxTime 3000 gives
                // round(50.0) = 50, so 50 remains. Anything past maxTime returns 0 directly.
                return filterTime > maxTime ? 0 : (int) (100 - Math.round(filterTime * 100 / maxTime));
        }
    }
}
