/*
 * Shows one downloaded text as a scrolling list of segments, with per-segment bold, italic,
 * underline and bookmark flags, read-aloud, translation and sharing, plus a settings panel for
 * font size and colours. onCreate reads the launch extras, restores size and colours from the
 * "SET_BOOK" preferences, loads an interstitial and starts MyTask. MyTask downloads the text,
 * caches it in preferences under the book index, splits it into sa_text, and only then wires the
 * toolbar controls to imvOnClick. BTAdapter renders sa_ctx, which points either at the full
 * segment list or, while b_in is set, at bookmark rows built from the "Ins_" key; per-segment
 * flags live under "Note_" keys. Speech goes through spkEn and tsStop, which share the single ts
 * engine, and both the back key and the interstitial's close callback lead to doFnh.
 */
package com.dordalor.ce.divinecomedy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class BText extends AppCompatActivity {

    /**
     * Package id placed at the end of the store link that the share button adds to the shared
     * text.
     */
    private final String S_app = "com.dordalor.ce.divinecomedy" ;
    /**
     * Created and loaded in onCreate. The back key shows it only when it has finished loading, and
     * its close callback ends the screen through doFnh.
     */
    InterstitialAd mInterstitialAd;
    private RelativeLayout activity_btext;
    /**
     * lsv_bt holds the segment list, or the bookmark list while b_in is true; onCreate sets its
     * height from the screen size.
     */
    private ListView lsv_bt,lsv_tk;
    /**
     * At most one engine is referenced at a time: spkEn replaces it after tsStop has stopped and
     * shut down the previous one.
     */
    private TextToSpeech ts;
    /**
     * Set only after speak has been called, so that tsStop calls stop only on an engine that was
     * actually speaking; tsStop clears it again.
     */
    private boolean b_spk = false;
    /**
     * i_w_s is the font-size step (text size = step*3+12 sp). i_br/i_bg/i_bb is the background
     * colour, i_or/i_og/i_ob is used for txv_ow and the title text, and i_tr/i_tg/i_tb is used for
     * txv_tw and the list rows. i_txt indexes sa_Idb.
     */
    private int i_siz=0,i_txt,i_bg,i_or,i_og,i_ob,i_w_s,i_tr,i_tg,i_tb,i_br,i_bb;
    /**
     * txv_ctn shows the string passed as "bs". txv_ow and txv_tw take the slider colours (and, for
     * txv_tw, the size) at once, so slider moves show before the list is rebound.
     */
    private TextView txv_ctn,txv_ow,txv_tw;
    private ImageView imv_set,imv_tbg,imv_pst;
    private Button btn_ss;
    /**
     * Read-aloud switch whose state is stored under "RD"; every speech request from a row is
     * dropped while it is unchecked.
     */
    private CheckBox ckb_rd;
    private BTAdapter btAdapter;
    /**
     * sa_text is the full split text. sa_ctx is what BTAdapter shows: either the same array or the
     * formatted bookmark rows. Row positions equal sa_text indexes only while the two are the same
     * array.
     */
    private String[] sa_ctx,sa_text;
    /**
     * True while the list shows bookmark rows; it changes which layout getView inflates and what a
     * row tap does.
     */
    private boolean b_in = false;
    /**
     * While rl_set is visible, the back key closes it through setEnd instead of leaving the
     * screen.
     */
    private RelativeLayout rl_set,rl_slb;
    private RadioButton rdb_bg,rdb_oc,rdb_tc;
    /**
     * s_bn comes from the "bn" extra and prefixes the per-book preference keys "Note_" and "Ins_".
     */
    private String s_bn,s_txt;
    private SeekBar skb_b,skb_g,skb_r,skb_sz;
    private ArrayList<String> al_tak = new ArrayList<String>();
    /**
     * Starts true and is cleared only when the download throws, so onPostExecute caches textResult
     * only after a successful read.
     */
    private boolean b_sta = true;
    /**
     * Private preferences "SET_BOOK" hold the sizes, colours, read-aloud flag, title background
     * index, cached texts, notes and bookmarks.
     */
    private SharedPreferences sp_book;
    /**
     * Visible during the download and hidden in onPostExecute whether or not the download worked.
     */
    private ProgressBar psb_tdl;
    /**
     * Id suffixes, one per text. MyTask appends the entry at index i_txt to a fixed download URL
     * prefix, so the index parsed from "bn" must fall inside this array.
     */
    String[] sa_Idb = {
            "ZDYxXzBQUmxuY2M", "ZjdtRUNpRjF5WjQ", "Vk9sdjRxVGsxUWc", "RnlsRXg4RmkyZFE",
            "WVZhdldWUTVkczA", "OXFsRDNGQXNOTDg", "V25GLWtxdm54bGs", "d1pHS3ZzMTQxN0k", "V1FsMDZUT01qekU",
            "VWdFSXkzM3R3SzQ", "MG9pV1E4TDJ4NGM", "M09vSm1sOW9vdU0", "Y3RPSnRyYTNfRlU", "OGpkUG5KNHRvZ00",
            "UU0wTkRyNWg1OU0", "cm5NNndHc25uRjQ", "Unp2UV8xMUNaOGc", "ejZfaUI0bkhTQ1E", "cnVsM3Z2RDJnSEE",
            "ZGRmRDVRb1VtaDQ", "LTdQbVVnc3ZQZ1E", "dWg1ZmNMd2tLX2M", "WEpfeXBYTUlkX0U", "bjdRbE9WZnlRclk",
            "ZUxpVU9zWC1Gc3M", "TzV3VlJEOFl4T2s", "a2QtTHJRVTJVMXM", "UC0tWEpTRnBxTUk", "eDk4ZjVUbHN5ZGM",
            "dlFiZmowWGRFamM", "S2lmVE1lLXp1Vms", "UWpnZU5wczBad3M", "QkNiRmlWaV90U0k", "UWlhQzFLaFNGaUU",
            "STZTNXl1VXJGUk0", "cEZQOTkzOW0zdkU", "ZHc1NlFhcHlEYms", "dWI2dkVjVG1ENUE", "Nllham04bnNfQTg",
            "OFlSOGd1dzhORTg", "amdsNVNmQTBnSEU", "aWwwd2c2YzRSTmc", "bFhTZUhQbzFWRFE", "VUZ3eUxFaTBXMnM",
            "dC1HVnNjWThiZ3c", "QnY4LV83emhpakk", "Y19Ea21ncWt5aHM", "eUNlajZDT24wSUE", "bFlJdDU4cHdXZHc",
            "RWF3OVJHQ3FTc2c", "OGdWMm1SeW1QTE0", "NVZXejVOeWtHNU0", "QzVSc3hCLU4xVXc", "RlQyV1EzYkFwZU0",
            "V2lod19wd0N6T1k", "ZjZuU1BtbWZKM2c", "RGN6X3RtTUlZSDA", "Z2pTdjZsTnhJRkk", "ZjQzWmIwXzhkM1k",
            "THNWRkpQX1NqTFU", "bmJ6S29yaGM5RHc", "b2stOWxmblZVbUU", "WWNRM1Zzd2Rra00", "OEYxVkhKei1oM2s",
            "VS1LNUVRN0o2WWM", "cTdqdFZpU01KSmc", "VVY1Mi1LT3VXVFk", "c0N1TWtxQ09wRms", "eVpKaFJVeEZaTG8",
            "dzEzdTdHWTRtZUE", "a2hqMXpqN21IZGs", "WTNvYmZyUTZTQUk", "QmFmR2gyNzVVSEk", "R3hLX1doTzVMZG8",
            "bkpmM3VuM1VlZWM", "RVpjeHF2LXpkWGc", "NHBZUWdzOXJyMlU", "U09mbmsxalptTFU", "b1J5NDJNYkxWbk0",
            "WFBGVnY4MF9JYXc", "T1A3b2w0SUo4X2s", "aG9kaW5IZ1hIVXM", "YmltMHJsTmd6TkE", "Q2hWbUhKbUxnR1U",
            "T2NsNlFkaEEzcnM", "akNyS1JlencxYVE", "N3M0cFR5dVFZTEE", "TGxmVDcwQnBLNGc", "SmRQTGJjUUFVZzA",
            "c0Y4LTVpQzVWRjA", "RHZuMjh4V3hGSW8", "LTZWalJhbjJfOTg", "Y2IyUlZDXzFLNjQ", "SldkNzdGWnpvR1k",
            "dUplYjh4Nmh0cXc", "Y1pmc2Vza2w3Z0E", "Ry1Gejc2U2R4OEk", "SjhQWmFUNEdOU0E", "ZFljc1phWnRoSnM",
            "MmJfZjBUclA5bk0", "TFB3U3hDNF8wdFE", "N0ZwWGRqaDhwa3c", "bkQwN3JOS3l4S0U", "akp6RHhYMEM3ZmM",
            "OUFLNHFwY1NTS1k", "QWNGcHlDcVpVZW8", "NEc5SjNtNHdmWU0", "UHVVOVJlZ1htY2c", "V3BhX0xveWltc1U",
            "czVoeUkyQjJ2Qk0", "dXRpakR1QlQzQ1k", "RUVQdVhBRUkwX28", "OHpHZHVkbmM2NEE", "c2ExQWlBWjlkUGM",
            "V1l5T25jcXprR0E", "c2dqd1NrVC1LOFE", "UkViaFpUdElVV00", "SkVKX2xycXM2Tmc", "RFEtM2lMZVFyQVE",
            "YjdDVWtrNGJjS3c", "dExBc2pfaS1LQUk", "ZENJUk9MX0NFWnc", "RzZpbUVSVFlEa2s", "Z2w2YVhCY2tPeWM",
            "R0tMZ0ZHZU9PcnM", "aEVDM1NEYjVpeEE", "Vk1xWHVJVmRrWmc", "S0xJRi1hb3RZaDg", "TjFXTkM2TGg3Qlk",
            "bFN2LVM1RVlqczA", "TE9scTRobWRac1E", "MWtweUF3ajljTkk", "U3JhZGE3UVc5eEU", "TV9nVXhqLVJNOWc",
            "aGJzZWhDMnhiaTQ", "cHpPLWU3THdwQ00", "RUdHSEFjV2dRTzQ", "NFhkOXlNeGc1eWc", "U3l3YWI4S3ZHbVU",
            "ZzBTZEdUeUhZTVE", "QktYVlYySDMwNVE", "SEkwdGg3cDh4dU0", "TFpKNFhIUG9ZT1k", "bHJuaDVaOHd2Yzg",
            "alNVTGMzS2Zudm8", "cGFad0lDMWJJNms", "N3otLWVMOTQzUk0", "dmpocXU4bU90eUU", "amxfRGtBWVYyT1U",
            "UWNnTkowMzRvdXM", "aVFoUjdxY0xkckk", "Y1otQVplQkRYNkE", "LUJlSGRhZ3NRRlE", "UF9zUTZIMkVyeGM",
            "eUpCQ1hKcW03TFU", "YzVuRlR1WG12N28", "UEZRLTE3SGhUdEE", "dk5pZjgyNE45WjQ", "OV9RaVBadDRBYmc",
            "Q2VXbDFEaXphNDg", "Zzg2WHdPMXZMdkU", "LXR4b194bzhfS0E", "VDZrUkpibTFteWc", "cF83MjZJZ0o2VHc",
            "dkU5czM4bWh1Z2c", "Z19sb2FfdlFQdlU", "Q3NFbVRwaTduUzQ", "RlBRMWtnbllQWW8", "ckEzZE5QOVBzREU",
            "cUgwdVJmbFRURnM", "MGZicnRzMmpna00", "RGtQYi1PRW5KV0E", "aHNPRjJoU2RZYTA", "bGlic1dEcDFZcDA",
            "NGFaSzlZYmswUXc", "VmNGTWxlYk40WDg", "UmYxZFdfZ0x5RmM", "SEtjLTFZZlB1QmM", "NFRRLUc2R2Q3WDQ",
            "MGhJUjZLR18tVXc", "Ykhhc0phYkVUS1U", "bG5zSUI2Uk10N2c", "cktMN3k0cjZUaGs", "dVpwclhLQnA1U1U",
            "MUNOU01JUVVOdjA", "WXZwR1ZrT01XVHM", "Vmw3anZMeUFmbWs", "NkRaTExxR05oSWs", "d1JUNktUWkwtdEE",
            "S3hCUFQ2dXZmY3c", "QVd6enVaY0dZV0E", "dWhaNkJPQW1DaUk", "WURDcm9Ddnc1a1E", "WW41OVpjMGJVaDQ",
            "WnR4aXpKNXNqUnM", "M19WSFRkb290QmM", "RE5PREo1b2FPQ2s", "T0dJcmpTd1Nzb00", "Nnk0ZmpCcVg3VFU",
            "SzBYSVJobGxmaTQ", "dWVBOGl3a1ZLOGM", "ajZ6QVFSRDF5Nnc", "UTV6QmIyTzJBTmM", "Z0habXRQMzdvZjA",
            "TGVpMW1QRmh4MlU", "eFJ5N01RbE05LWM", "TnVjeHFoYjFSVUE", "bmp4OXFYSUJXVU0", "SFprVmZ0R21GVVU",
            "R2h3Q3ZoYnQ3Sm8", "XzRXZEx6d1ZzQXc", "eGlrbHQwRWNId2c", "WGRIMFNBNjFRbW8", "VkFJdlpfcU9uUVU",
            "d01IbVQxdUZzcGs", "OFMtMUxnc18yS0k", "bExUVU5zd2JmU2M", "bEpTMDYtd2lKaHc", "WGQ0VUxRU2hmYXc",
            "RU1aT21wSU9NTVE", "eUlWcWpFdFMwRE0", "eWVOWGo4YTRheVU", "NjN6aFlOS2lWekE", "MENEazEtaDZ6QTA",
            "OEg2eXVDSlRJRnc", "aDV6RkVYcTh5TVU", "VHgyS2RYal9WLUU", "SFdjSU84RllPb00", "T3FjcDNRbHRCdkE",
            "ajNBNnZRNWVfQUU", "Vzlpb3RRWWpmM3M", "X05mYWNFMm96OXc", "MnJQWHhyQnBValU", "R2RBQU83LUI0RW8",
            "R0xuU1R2YnQ5S1k", "bEhrQ2VvYWxLQUE", "WlNYbExvVWszMm8", "Z3ExOVFnYXI2Y1U", "TjlIVS02cmtPTU0",
            "NVNObk5TcGlHOUU", "QzZYTEhlTDVZQlU", "bDZvbG5OUXhOcGs", "SjNvdUNSUE44NEU", "ZVNIbzlwY1lmRm8",
            "V2VzWnR2WktMaTg", "TlpfT2NSUzJyRmM", "cGFOR0pDTllWQmc", "bkF3RTFTTHJQeG8", "ZjRXZDZPR1hYUXc",
            "WnBTLUVjYWYxWW8", "XzQ0cERQTXppa3c", "WXNnZU56WGpnaDg", "THE4ekhBUUJRQnM", "cm9SU3RnRUFlYkk",
            "bEVNU1Ryamp3MUk", "VTNfR3o2TUI1X00", "ZW9YTEprSW1kVVk", "OE1SOEZ6MUd4VE0", "cDR0YnQwNnNGX3c",
            "My1jT3M5LUZOb1U", "Z09ZSFRPUEFjWXM", "MWRVSmZ2amoydm8", "U3NtS3ZiU1g1VlE", "Z29BUzBzTzl0TG8",
            "dFVibThMYTdiUDQ", "YzRxaHpLMFlMTTg", "WXZjajJTT01YN2M", "UC1zcXdBMmo4V1k", "MEVNbFhCeUI1YTg",
            "TTJHcWtqUjVQbjQ", "UEo0NDFldFFuWVE", "S3diYXo0Nks1b00", "LVRKSG90TXh2N00", "ekZ5MWhYZFFIaWc",
            "Y0NSaHV4MVNveGM", "Qk9CNm1LLTVmdFk", "WUVLS1d1VjhZSFk", "UG96MlI4bWw3b0U", "UnNKR3hacVpxRWc",
            "SjhxcTJMODdnVzA", "a2toakdVdTd3a3M", "VDI2a0szQk9KMDg", "UU94VElTaGtSWWM", "VkNieVBEMVVPNk0",
            "SnRiQjVseC1CbWc", "TXhxbGJobTI4OEk", "MldrODA2ak92dm8", "YWVUbElqTzJfUnM", "eWxXRmw2QklQLXM",
            "UWx3UTF5bjg1NlU", "alFWeXZ4WXVRa28", "XzZKV1NyMjdCTVU", "dlU3TXlVQmJwdjg", "dlBhdnRoMWhlMkE",
            "QkZzclFWZ1cyNzg", "dmZabUFaN1NtcVE", "N1BXaXYxcU54RE0", "NmhKV2dQMXVJanM", "TUd6UTU2a01heVU",
            "dFMzbnlEbjFVMEk", "OVNXcDVMdW9md0E", "b0FkeGhQbENZZEE", "ZnNsY1MtOHFKZ3M", "RDdXZ1ZXTmRJUms",
            "OU12bFZHd1lmS2c", "TXl0ejJvbTZjcDg", "TW5adXpfRlkxVWc", "TXpONDB1R3lWMUU", "amNFeUl2OGRWcmc",
            "MldDSnVZRHFEZ3c", "WHM0MU0wclUwSzA", "cThiLUhQYmc1NDQ", "SWgwaWtlVWN5a1k", "bTdud1AzcDdGMmM",
            "Q0dhQzRJM3ZNcFE", "LTZCSXlvZWhfVnM", "YlhNQ3pENmQyRnc", "S0dnbGhJZ1VKams", "VFdUVnN6TllKVXM",
            "UFZSUXNGcElscXM", "dWJLZ3p0SG9XY2M", "dHpoTHgxanN0U1E", "OUhUTU9LTlZWTHc", "dWZaRDBjand4d2M",
            "THMtaWdmV01Wek0", "Zjl2OFBaUjZtNUk", "WHBJUml6S2RNMU0", "WVc0MjNiRDZYblk", "SVZPVXhfYlBkUEE",
            "eThvT2hFVS1nRDA", "cnEyUHhJTG9aMWM", "UGZjUVlsOEZUbU0", "QjN6Qzh2SVFVWUU", "OFA3RzlMRHNBdkk",
            "TjlaRE9UUzhwb00", "bU9HV3BkWlRlbUE", "ZVNTczFubGJXZTA", "Tk5fZ2tiR2RXSWc", "el8yUjFwQXh3WTQ",
            "alRveHdOdTgwTHM", "b1pndFV4dV9fTjg", "UGNBSVRxX2VRM2M", "UkJqMWxQbmpKWlk", "RUdnNGpfWGlyeFE",
            "UHp4aXpva2dkckk", "LWxVYmljbUhfOGs", "RWJFZG5RaHpSSVE", "ZXQyZVRGMF9YTHM", "OUJnYUNrQmJDUk0",
            "YklkejBpQUxTNVU", "UjB3YXhOZUFMYkU", "amotUW13SGlFM2M", "VnozYzNQQ19GNm8", "TGt5RGNFZkRKTEk",
            "QXgyWDk5ODgzU3c", "QUVfSm1GaFFSbTA", "S3c2Mm15T1FoTGc", "WEFaUndGV2V5cjA", "RFlFVFp6Q0dNRDA",
            "OFBOcXlhQUJUVjQ", "SWFEYnc5WWpLczQ", "R211N1loOE9iaUU", "M0E4NjF4X0gtWlU", "WHkxSmNXcFBlc2M",
            "UFNHN19GcEdJS3c", "Z3c2VVJPRUNkT1k", "NTQzOFM5UExCX0U", "UGtYTkJ3WS1oTFU", "OXduQ2VfcWwxTDg",
            "Tnc5aldmZnNTUjA", "RUs3VVRtYmZYYzg", "NUlKbDhZZlc3bmM", "dDE4eVBRaUh1VU0", "QjZlRThlYzNNOG8",
            "R09xRHY0cEJQRlk", "WVJFQmRtSzQwNEk", "SmVSVlVVTlJkYk0", "b2pEdWVfaEZJdWs", "bi11bmp4cmVNWG8",
            "UDNXb2xDdVhLYkE", "RmRvUXNEcFNLaVU", "cDlrbl92QWxtZDg", "VVppVVB2R0Nma1U", "UFFTb1RtYmJ2U00",
            "Q3M0VDMzRkM3M2c", "MjV0MDJ0T003TjQ", "X2VqbXpqOVhjOGc", "UTRjU3d4bXEyUms", "QWVmR3QyUG54SjQ",
            "Q21zaGJoRWh6Rmc", "eVE4WE4xNzJLYzA", "TFplRlVjNW9mMVE", "OGJYTHVQaEtkUlk", "ZnlfS2FrNDZMRXc",
            "Qk1abXdncV9qM1U", "YXZuU2x2d3hUZ0k", "LXZKR3dDV3AwUW8", "bkhtUGxIV1liZkU", "eVY5Tlowamd2YXc",
            "MW55STRpd1NjS3M", "VHhocE11N2QxQ0k", "V0d3azlRQW1CZlE", "dXJlRkpjdkR6RFE", "Y1JEZGF4a0w4MEE",
            "ei1YQjlRekpLaDg", "OWwxMVY1QTJ3N2c", "WXFKYUFpQjRUZTQ", "TmtaSzdZLS14T2M", "Q1lkeTVTeGlYZ3M",
            "aTR5MExQZnFWc2M", "bzRuUGpDd3dFMmc", "bGlIS2tsbzFkbGc", "M0pmcEJyT3BMb2c", "aVFDRjhDV3o2bUk",
            "UUpDSUpqZkNGMXM", "eWpiUFhDdXZyNmc", "UUZGMmF0bVo2b0k", "UmhZR2c4Wlg4QkE", "bUxpalVkY21jdXM",
            "NDd4WU5DZ0FacGM", "NHZGUGlIUWUxckU", "cFZCSWhSRTk3UTA", "SmZTVnJWWkc3RWM", "UDlzSGlTcERYUU0",
            "RE9pUFI0THFYMms", "N3IwVXVFMmxXZWs", "QmdkblBlNWUxMlE", "X3dQVzBXZW5PS0E", "b0pSQ3FVUWdadm8",
            "aVBRUGpqbXNuNGM", "Y1g4VGd5ajhSc1E", "NmNoblppa3hKaEE", "aHRzb1JpY0swQnM", "bExGM2UtWF9fOFk",
            "MGdOX0ItMWhnZVk", "YWtMSHZhcENKZUk", "S0xBWFhMZHF4Y0k", "X3lhUlJSSjA1WmM", "MWg1Q2RMNzRSTUU",
            "WjRYS3dESEdRM1U", "VlVpRmROSFlKaHc", "R25LV19Pcnh4czQ", "TW9HOTNDaktTUFU", "Vk91OEtyeFlwbms",
            "M2JJQXNGVXFrZGc", "dGtQZHhuOXUzVUE", "TlVnVGFJUVVSRkk", "X0JqR29kcFdDd1E", "dEFxUHRRbDYwMEE",
            "MHdPWHJ2Yi1iSms", "QzFDb1BfTm5ERnM", "WnJDUUpocVpScjg", "WVVpcEZJY0ZfYW8", "Tmd5Z2ttcjRfZUE",
            "TWdoVm55aTRDMmc", "TnNEcXI0RUJZZ0k", "MnlNa05sZXk1ZDA", "TFpvWlBXUWFVTlU", "NWRwVmE2V19hUVE",
            "bHdnTGxjWUtGV1k", "QU5NOTNUSHViNTA", "R21NNU9JeFFUTGs", "cXhneG5hbUZSTG8", "M1Z1RnhxVFFtLTA",
            "cHhUOTd2aDQtOXM", "ckxYMzBxdWF3eTg", "M1pLYlJ5SktjRmM", "bXJJc1F4V3hFeEk", "MWJwbUhqS3Jub28",
            "a04xRmcyVjlLczA", "c21UN3BPZmpQRlE", "bUdyakRDSWJLLW8", "ODctNGhhV1dlS00", "TENqd3p1a0ZHRUU",
            "R0d4OHltTmxHdDg", "Rm5JYnc5YnNRS00", "blRFbEwta0ZrWmM", "c0E3UE5xX0ZxU1E", "VnBKbjBkZ250M2s",
            "MlhFQk9fZm8wUTA", "LXIzODVZMElFc1U", "WG9ULWJsdjd4U0k", "aU1SRG41U21LQnM", "Y3J5eF9ScUZwd1k",
            "XzFWekk3MTAwQ1k", "QTZHcUR1UkRuVWs", "R0l5M1YyVVN5UFU", "QmtxeE1OYW84MEU", "TDR4Y1VQcFFLdms",
            "MmJPYzZXOGpCQ0k", "SmNPbm1Xa1VaRWc", "T05QVUg3ZFdyTnM", "bTlZYlRYYTNuUmM", "VVhsOV9QWkZDazQ",
            "SXNfWkhnNUNNMms", "Nmw4NzlBWUE5LVE", "TGMtN1ZRbmtJT0E", "SFVlRkdyOTFXVWc", "emMyeTgwX05QZms",
            "WjBrSmhWVDlscWc", "ei1OMlRGM09oT1U", "YlJtdlZPMVZaU0U", "UlE0U2pSZ25YNlE", "ZTVHVW1ZSklyNmM",
            "Sm1lT0ZXTzdMQnM", "VGlLbkQwMnFCR0E", "M3haTGd4RjFUNXM", "eFF1U2xSMWl5ZkE", "QzRzUG9uWWtQRk0",
            "cTRuRTlsVThuU2c", "LWp1ZVJpOWptU1k", "Y0VUdjlaQURGNTg", "VFdzWUlKZGNTY2s", "X0dRVWFHYU9IcGs",
            "Vnp5a3FqLUVKQzA", "c29xdldscGVYR2c", "SUEtbThsZ2N2VWc", "WnR1eF9aNEowSDg", "cFFaNGhwN1dERnM",
            "N3RCdlFyOU1DSFU", "c1BuLTc0ejBBNUU", "UUxVSnV3eVh6VFE", "QzF2eEVDNGhZd3M", "MFpROEx2LXgzSUU",
            "cnVYMFZzV2RYSXc", "WjRud1pfbzlxUTg", "NjB4M2dsSUYzSEU", "RE9QWXdYd2IwMFE", "bGpfaWFlVi1MNlU",
            "aEQteFd5a3psWm8", "S3VtTUFhd3Jvdmc", "RlNhNlJPeDdYMm8", "bEpjTkQtaEs2b3M", "NWJGNVp1Z0dJWkE",
            "Sm1HdkpxVC1yWTA", "dFptbHA4UWdnaFk", "bG1PTzlIaTNLalU", "OFQweDFNRV94bkU", "OG16RkF4MjdxQTg",
            "TEpyWG5QbDlSUjA", "UkR6N2VaV2tEQVk", "XzdVaHRBN3RYeG8", "UkFsZG1rME55LXM", "cnpHUnJnSFJUSjQ",
            "ellDQWVDNnVlS1k", "TTVqa29oaWhGeVk", "OWJFVndlUUZ6Rms", "Q0tMVUdGWHNxMms", "V0l3X1J2M004SWs",
            "cEFQbGtGVUdXQXM", "a04yVzlXRmxkdVU", "YnVIVmx2Ri02b0k", "bVM5bFZqeEVWcWM", "bU5vdjc1dW1LN3M",
            "MnFoT0hzcEVMMDQ", "YkNvaXB6YlZXanM", "SHFadWcwSVZQWDg", "REtXN3dOSXhGOVk", "clhHbWJGbHQyVjQ",
            "cnhXUUZ6Rml3Ylk", "bFAybGZGcVFSSUk", "SFlsUnpwT2h5UzA", "WHZvVHFwdVhXZzg", "Q0JqQVg3U2lXZ1E",
            "ajU5NXR6WGpxOFE", "Y1FRcUdLTlVzMVE", "RmtMZUNDT1c2ZGs", "dlNPMVNpSHFiS2c", "VVlzRXlBNUNISEk",
            "NmNfZXc1WW0zd1U", "S2I5ekJzS25zOUk", "aHVLQ1hkcGZjSW8", "bThGRm9xZ2FZTTg", "dlVoZUdVTjRQRVk",
            "b2U5bkhBWm5QdlU", "RDNYeEtQVlpuU0E", "TzJ1R013VXpBRjA", "ajlqZmk1UTBkNEk", "dzZEdXRrNTdtajQ",
            "cUk3ZmpEemdnMlU", "ZUpHZDJkUXF5Wk0", "SlZNZmV5eU02YTA", "QjFKNnhUNzZmbHc", "UmlGR3l5ZnZseFk",
            "RWlBaWlHSklhUWs", "NklZSmRVN3FCLWc", "VFQtNVR1WG9yeTg", "RkFkNDc5UW55RFE", "a2V2c0Z0emJXQTg",
            "Tnp3NERIQW1qU0k", "aGZ4TTZpTnNpazg", "cEw1SDA2Vk1ib0k", "V1ZFRkREUGE3Mms", "N1VqY2xmWlROSGs",
            "S2R2VTBpYXdzWEU", "N0N5MlhqSmxBSlE", "RGNjUk9SUkdFQXc", "WWkybC1VVFJGTU0", "cVJyb3pHVnFrVjQ",
            "eWFjb1JmRWdGSTA", "RnRFaU1ZWlV4U3M", "ZTVPc2IweThFRUk", "ZEFBNFAyOHlNSkU", "NGJXN216eUViRUk",
            "V3IzTy00TVNUQUU", "ZDN1VElUc2VLWU0", "ZUh5UjFjT0U5Ykk", "Z2ZGdkExQXF2c3c", "N3h4cDU0eXBVWkU",
            "T3hTNGx6RGhGdU0", "R2xEVjNEeUltVGc", "Z3FZQjRHazFicDg", "VVdqbUpqNm9hb0U", "Wmd6M1BpZXBwWUU",
            "NzNkYjFsX0hia1k", "WFNxcGtTYnZaOVE", "blo1U2xaMWxwVjg", "anZudDBfd3hYaFk", "VzltbExrbkNrMXc",
            "ZmNQaDRfZ0xfbjQ", "TEdqYnlEX0dtOG8", "LWVGTktUS2VpSEk", "MHpaV3dSdWxXNlU", "QVVNYm5rUkY3cG8",
            "eUdDZk51WkFFaWM", "anJwNk1ZOHdlYWc", "Yk9vUmJ4b1l4Z1U", "UndOM0xGVzBnV0U", "VkNVNW5uLWh5ZWs",
            "SC1ZMGNOMjlyYmc", "ZlI3MnBBNUJDYjg", "VTAyOXgwNEVWRFE", "cVpycEloNmxhX1E", "bWhKelRZTFJDamc",
            "NVdCNlFlR2xsT28", "WVp4bG15OEl4Y0k", "R2tPTVFoUkp1UEk", "UTlJdUtlUkFtZk0", "MnQzVHFJUFVZOUU",
            "amVwWGJQd1BaQ3M", "RXN4MDQ2ZHlDdGM", "cEVDUjdpRlE2ckU", "VHpqa0o5NVl2dGs", "allJYk9vRWI2ZFk",
            "b0w3ZG8xMmt1TEk", "RmttSGQwTjVGTkE", "SWR1RU4tQTFvSU0", "ekJibTNyeGpZZlk", "MjVtRk9KRVR0TzQ",
            "MjlPTmVoYVVtdjA", "dlMyNnBIcF9MV2M", "aVhhRnVzMjVXZ1E", "azZ1ZnNLUnlpUjA", "OTg0eXRZVXNIaU0",
            "cnN6UGJlNWtVOW8", "R25YRmVic0NiLWc", "SG1OcmtYMlpReEE", "SFFSSE9yTl9aZlU", "QzlZenhxaU1heEk",
            "LXZGY2ZvTENMaTg", "UnU2VGhBOXFya0E", "YTdFdmFPLTF4Z2c", "TktpUHNFQkk4TXc", "N2ZrMTVzQTgyZkU",
            "Y3o3SFJmakRJclk", "R3kxYVFZZ3ZoZGc", "TDZHOEpFay1XRjQ", "dWEtRDh3MHBHYVE", "WEMzanlCM1lnZkE",
            "ZkRlbW5lQ2sxS0U", "WDgyU01SNUxnVDg", "eW5vNm83djNWUTg", "ZnAycUlqRDBvMUk", "RFk4bnZ1d29WOFU",
            "YzNJNXY1a3M1MjQ", "VVJ0UmRaUEx0YVk", "eWNMWmc2Y1g2ZDg", "NXI0QlRCWUdCYlk", "UUZ6WlVkT1VRTnc",
            "a0xLWEFJTmxqLWs", "MWVLckN3UzgwNUU", "RDRlYWkySVZvaUU", "emlWdTNscGZEVEE", "YTliZWZzZWxnelU",
            "Mk9fTnh4aTZUeU0", "SW05Z05MWVJ1OWc", "VzRaMUZ6aVdOOHc", "X2Y3eVc4NHQzVDg", "SDA5SVJMdzFLdXM",
            "WWl4bktHYnhpTTQ", "QnpVdHBuNGRuQ1U", "azc0TTYzN2dEVlU", "SGlzTHhxanpOQU0", "b2lDZnFLTlhjOW8",
            "am9HMGJ3SUt6QjA", "ZmlxVE9odmdyUzQ", "cURZQmg1enNTU2M", "ZGlMU3U1aHJ4ZFU", "TUVtdkZ2RUpubzA",
            "V3FqUFkyaS1hbUU", "OGtqWG03TEJWbFk", "aUhpeTRTc2hCNUE", "SEh0Wk5kWFBtNW8", "bUVPeUx0MmFZT28",
            "T0ZDc1phYWgxdFE", "ZGp1dzNEZnFkTU0", "X2ZMWU1sa1FYRWM", "VGJrLWo0MzJFeTA", "b01ZOFhfTXdodjQ",
            "LS00SlB3a04zRDg", "SW5rNmxhdDEta2c", "T3NfYjFRZldaZ00", "a0hnUmZuQ1FwLVk", "NzNLd1B6S1FreVk",
            "WC1DVXhKTVVwdFE", "ODNMaFpSXzVuWDg", "OE9ZQU1JODE4NXc", "U2hfZDlLU3FEUGM", "amgwek5IRHJQNWs",
            "NUNJS3NRT1c2U1k", "aENaNy0wMVlmR28", "V21meHFuMUhEVFU", "WW92MUkwLTJVYlE", "ajFtakExMlM0TEE",
            "YmJSSVVLWDEtU1U", "QWg5OTdlVHhmS0U", "VmxYWEFiMVhKLVE", "QlhzTy1OMHF4aHc", "dU05SDVOUzRRaXM",
            "TnpkazhNZXAtNjA", "V1FUT1o1OWZoZkE", "UmxNOWtwZ0NydDg", "UG5zaERuLTFSb0E", "Q0J4TmxKY2xBTVk",
            "dGJOc3lLOXBLS3M", "dHFmcFhyaUVhUlU", "czZMbnRQUTVWb00", "aHFkT3ZheHBhSWc", "d095SkZBZFJoZEU",
            "QUdweklNX2Iwb1U", "R1R2QlVDSGY1QkU", "OWFHemtiVzFqZlE", "WExWQjZ1MnE5b00", "Y2JnRWJWYlJEY0U",
            "eWdwZURNVlBuUkk", "bmNqMDBINFRHaDQ", "dXVZbXJfRjB2Zjg", "cUpPQUtHbHhOd1E", "U2FEUzF0VkI1UG8",
            "UzNQUkJ3a2wzX1k", "VVNXQWNzQTFaRkU", "cV9TRGFKYXZYbE0", "UjA0dm1weGM1NEk", "Z3d1MFpWQXg5NHc",
            "YkN5OGVkMjVqSHc", "VkhZNmJuXzBkRGc", "Y1RsNW5XUUE2U00", "U2cwTjV4cWotb3c", "M1NZRjZRcVUxanM",
            "Xy1IcG55OF9mc3M", "ajdnQjhZd1YwVXc", "c0N0dFNwRmF5ZTQ", "VXk2bS0teGNKNkk", "Rno3VHh2X0lyRGs",
            "ZlFDLWFVZEMzOG8", "UkFMdTZ1bDFxZWM", "U3JpVnMyVUIyT2c", "WVYyZmpjaDg3Ujg", "R1lXTlR2bVRIQ1E",
            "ekJlbGw4ZlJPM28", "WGNtYWNkRGh1QTA", "Z29pT0VEeFUwUmc", "ei14SW9YYjUyY1U", "TjI5WHBoa3RYM1U",
            "NDlvRHJjb1ZsRXc", "d2JCdHNsMTJ1WFk", "T3h3NWIyODZud1E", "aGhQRjFPRmU2RWs", "MHFZRktMU3VFcnM",
            "N3BYZE0zSXNoYWc", "OVMwQ2JTOUU2TFU", "Q1ItNW9JWlFBd2c", "LVBhYXQ0OWgzYkk", "MXVIbE9uaUdOLUU",
            "MWVGOFZtYUplc00", "d0hoMk9xWkJTbzQ", "MGd4QzZsYzIzMHM", "b2ZNYVN4UldUalE", "eVVncDZGMEdhV1k",
            "UWUwTzBhQTZKLUk", "U25rSjU4ckJyeDg", "UGZDc1BWajdRYXM", "YS10RVdjS0hGVFU", "SDZqUUdWTWJyVEk",
            "aFIybmhFdkg1TW8", "T01UazBIOW1LYmc", "MWNLOVBYa3JYWEU", "MlZSeGwxcUZDU3c", "LWkyZ3lzYVpPSE0",
            "czNJT21CLVlNQVE", "b3hKNVNfOGh0SXM", "ZlhRY3c4U2NQcGM", "NEZPWjBGZERkMUk", "Vk00Z1hJVm9sUGc",
            "ODFWQkVWTEstZUE", "d3JXYlRQQjh0bGc", "Q0JhTEU1V1lJT00", "eExUOUVmLWZ1MGM", "ODBRTlhWem11Wk0",
            "TW9MSHQ1dy1tSU0", "V25URWw2QVpTelU", "T1ZnM0xiWFZkc00", "YjkzRVpfR1pSY3c", "Tk02SS0tUXNDNU0",
            "QWl5RTNWNmRGWUk", "a3BPM2hvenl0eVE", "UkZYcHJZdnJIVGM", "UlA1TzUzX0xUeTA", "WHB5N0dGLW8zVGs",
            "ZXNjckVUcmlMM2M", "VVEyamE3VmM5R1E", "WWxTZEhaMUtrdkk", "X0NzYTlHeXFnZU0", "b1pBeU1VSEhEcFE",
            "alRadG4tN2JGQkU", "ZVVDZElkUVd3U1U", "Tjg5Ykhfa2Jid0k", "MnFZWExqUlotcUE", "TjN2Rm9CbTE0Qlk",
            "V1V1S0NHYm5HdWc", "V2VIODlkOFZab3c", "NUhLNmUyY0ZaMkk", "YTlTMkhzOFVkbW8", "LU01N05MaGdXLWc",
            "dTZlM2F5c1g2RXc", "S3A5MjVwVWNWcTA", "RGc2S2ZSRDJGdXM", "ekVKRVl1S09tMzQ", "M001SGlYMmhfQXM",
            "a3phOU9wc2xmclE", "R0hIYlBmTW11enM", "R1huT29KMTl2ZTQ", "WWd2MExiNmZ2cGs", "TENVVFhPazBmVTA",
            "NWFjWlZZc1p2WHc", "cS03WDFrXy0xY0U", "N3RxbHotUnNsWEU", "blNfNFE2TkQycUk", "cmFHVjBmYzhlMms",
            "UG9KdGFsTk9tM1k", "Z3pPVGdSNGpySnc", "RTdjalVkeTZ1VFE", "LWNxcVU5cW9HcWM", "dEVjcnpIT2o3dHc",
            "THk1eDZxc3hIZVk", "TlI0UnFMdEpOSXM", "aWxfaDQ0eldLSTQ", "eE9uYklKV3gtRm8", "d3QtRzVqNTAyU0U",
            "eEdYdFh0Um5FSEk", "TXV4aTByZ2RLcm8", "clhUbzFwNC1YT3M", "SGV1NXpXa0RyMGc", "bFh5VGRPVnJHZ2c",
            "LUFsN2JUUHVNdXM", "eXVwUWV4eURXWEk", "NmJBYWhEUTVGclE", "QmpPX1NSRGktcU0", "cWc1NURPOWF5dFU",
            "djZzUTBXM2ZNMWs", "RFhrODd6T2pOcDA", "TnFOMGxyY00yNTQ", "RlRKcXZwUTdneWc", "OERVcTRPQl82ZDA",
            "VVZOQ1g3YkdhNkE", "a0VrdUltQWlVbjA", "TllTamd1cDdoWkE", "YjBJdFNBSk5wRlU", "TDlOSFpPSTIxZEU",
            "aEFKMk5POGVMcjQ", "Uk9BOGVfV3BKZ0U", "V1lCZjhCR1BHTDg", "WUVzODFxVFRJUU0", "bDZrcU43ZDZnbFU",
            "MVQxSjZ1Vk5GLVE", "Rlp2STVqVGVLNVE", "NU9pRmI0YzVLU2M", "RzlmWkJhMm5kV3M", "MjNIaUFZTGtxbHc",
            "cS02aHJKYU9PQVU", "bG1DRVJDNVZLUzQ", "eHc1aVRfT0FhR0E", "Wkpvb3lZTHpNNnc", "Qng0Zzk3U2xhYUk",
            "S2x2cDQ4SlpmNUE", "SmdISFYtS3VtRm8", "ZnlSTUx4b1VqUlE", "MDk0dU1GVTJ0MGc", "dWVtang1Ulh1SGM",
            "TTAyQXFUNzEyR1k", "aTNGM1c1YU5BQTA", "eWtVclVDN2ZwNjA", "U25kclJRTVh2dGc", "eVYxNWFNMXBJeG8",
            "dl9LMmQ4bXIzWGM", "SkJtcGlPclBHUVk", "YjVpTzVBb1IyQ3c", "SUt5Nkw3U0pPTkU", "WE5qaEEtb0Vuems",
            "c3dCSTJGblBldG8", "Vm1SNUZlODUwMFU", "WTN0MXpRRnhFMlU", "TjdXMVZVb2JjdTA", "VVhRWjNSMDRKWXM",
            "MHFFcTVSS3FmVjA", "d0hwUXdyMHlfR2s", "bFJSODZxN3BONE0", "dlZ6TWw5bWdDWGc", "bW81WURpNkpvM1k",
            "Z1AwZW81Nll4RnM", "X1h0cUZlb1J4dUE", "dm42Z1p3bWRfX0E", "dlhEUkgtSVdYQkE", "MEJoOHkyVmJ3akk",
            "NU5mc2M4RkVTU1U", "OU4yZmkwOUhYUzA", "SGFJbTl2Y19iWlU", "MzVBVWs5SjFBZnc", "Z3QzUDdHemFJQ00",
            "eGhBdUFESlJHazg", "cGhNUWs4cGZDMVU", "MnJQU3J2M3R4YlE", "Uk8xQTBJOS01VE0", "VkVFczRROVRMLTA",
            "Zm5nNHpkUHJqYTA", "cjdXMGNHNTktRW8", "dkVjbTJ5ZnhLVjQ", "cjVmSnQ0V3VJRGM", "Rl9ZSzNpd0E0YnM",
            "aF9UREtULVA1Uk0", "TUZQcXkxRU81QUE", "RHpxRnMxSlRwQ1U", "alNhM1FWemFhc2c", "YUprUEs5YU0tOEE",
            "ejJBQk5lc3d4SVk", "S3F5Y25TbmhwUXM", "RUhvcWhXNDUzcVE", "RklLam1BeGlWc28", "M1hpaG9oYjY4aWs",
            "dWwwdm1sV1hFczA", "TXdvWFM2alV4ckE", "ZnhkUGQtRGJtSG8", "VnNFQkEtaDdUem8", "Smo1WEZuZWJfbjg",
            "eUx4a2tYSWx2WkU", "ZlliaC1OYVpOOGM", "MzQ0V29VdVF4bGM", "QXVRY0ZMd2J5RFk", "eVY4UGhsRHA5S2M",
            "RnBfbU1kNjhNbW8", "Qmw0Z1NaR3NqVGs", "c29uNEJKMDV2TG8", "MkdvUHlIUHNrSjg", "TkJfQlZCYUQ3ZHM",
            "OXl3VHVaOUhiMjg", "SDJ4S3I2eWNPV0E", "Mk0zbGZhNGJQNG8", "ckltQlRMUFlnV0U", "MWk3aGFTY3hTeG8",
            "VVFqSDd2eVowWm8", "NEJXSHVGSmFrQnM", "dzI1MmxoUFJsTEU", "STZyc0Y2dUpOYWM", "TDR3aFBUMGRsTEU",
            "a3pLV28xZWNCRVk", "dk1IMEJSVGc2M3c", "YU8zM1Y0dnVzZkU", "a0p0SmxhaG1ha0k", "aU40OVQ5ZlhKdXc",
            "blpiVTdLZWdZbUk", "UGI0QlNzSl9aYjQ", "V3c5N0VMYUNvdk0", "UDlLdldoU2pKMTQ", "bGVBQ0I2R1BXWlE",
            "cU5TX0RGMU5QVFE", "aG9qazdsaUdLSlk", "UXNmYmVFSVBvUXM", "Z1gwaTJ1X1YwOWc", "UVNXckdLRzlPLTQ",
            "UlhwQWNFRDNkcjA", "VlpKZFRiaTk4T1E", "YWh2Q1RZOFdyLVE", "NkxIY2NxNkE1ZVk", "dzVQbnQ1UXRmUms",
            "T1lrQXhDbWNYZjQ", "NFRIMk5Ud0lDYzA", "cDdoQlFQX2t1SGs", "aXoyQUNnVWY3cHc", "U2RpNzBpbXNVTGs",
            "S1E1MmJNQXdYLXc"
    } ;
    /**
     * Set to 2 in onCreate when the locale string contains "zh_CN"; otherwise it stays 1.
     */
    private int i_lug = 1;
    /**
     * Filled in onCreate with the display size, which is used only to size the list height.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    private float scale;

    /**
     * Created and executed once in onCreate; an AsyncTask instance cannot be executed a second
     * time.
     */
    private MyTask mt ;
    /**
     * Written on the background thread and read in onPostExecute; it stays null if reading failed.
     */
    private String textResult ;

    /**
     * Colours in #AARRGGBB form, cycled by imv_tbg as the title background. The stored index "Tbg"
     * picks one and defaults to 0.
     */
    String[] sa_clr = {"#33000000","#66000000","#99000000","#00000000","#33FFFFFF","#66FFFFFF","#99FFFFFF"} ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, otherwise those calls return
        // null.
        setContentView(R.layout.activity_btext);
        sp_book = getSharedPreferences("SET_BOOK",MODE_PRIVATE);

        activity_btext = findViewById(R.id.activity_btext) ;

        // The screen requires extras, and "bn" must be present. Its text after the first character
        // must parse as an integer, e.g. "x7" gives i_txt 7; anything else throws here.
        Bundle bundle = this.getIntent().getExtras();

        s_bn = bundle.getString("bn");
        i_txt = Integer.parseInt(s_bn.substring(1));
        s_txt = bundle.getString("bs");
        i_siz = sp_book.getInt("SET_siz", 3);

        // The locale is compared by substring, so a value such as "zh_CN_#Hans" also matches.
        if(getResources().getConfiguration().locale.toString().trim().indexOf("zh_CN")>-1){i_lug = 2;}

        lsv_bt = findViewById(R.id.lsv_txt) ;
        btAdapter = new BTAdapter(this);

        txv_ctn = findViewById(R.id.txv_ctn) ;
        imv_tbg = findViewById(R.id.imv_tbg) ;
        imv_pst = findViewById(R.id.imv_pst) ;
        btn_ss = findViewById(R.id.btn_ss) ;

        txv_ow = findViewById(R.id.txv_ow) ;
        txv_tw = findViewById(R.id.txv_tw) ;
        ckb_rd = findViewById(R.id.ckb_rd) ;

        txv_ctn.setText(s_txt);
        imv_set = findViewById(R.id.imv_set);

        // The list is made 103 dp shorter than the screen. Example: 1920 px at density 3.0 gives
        // (640 - 103) * 3 = 1611 px.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        scale=getResources().getDisplayMetrics().density;

        lsv_bt.getLayoutParams().height=(int)((dm.heightPixels/scale-103)*scale);

        rl_slb = findViewById(R.id.rl_slb);
        rl_set = findViewById(R.id.rl_set);

        skb_sz = findViewById(R.id.skb_sz);
        skb_r = findViewById(R.id.skb_r);
        skb_g = findViewById(R.id.skb_g);
        skb_b = findViewById(R.id.skb_b);

        rdb_bg = findViewById(R.id.rdb_bg);
        rdb_oc = findViewById(R.id.rdb_oc);
        rdb_tc = findViewById(R.id.rdb_tc);

        // The listener is attached before setSkb runs, so the progress values set there also pass
        // through onProgressChanged for the colour target of the checked radio button.
        skb_sz.setOnSeekBarChangeListener(skbChange);
        skb_r.setOnSeekBarChangeListener(skbChange);
        skb_g.setOnSeekBarChangeListener(skbChange);
        skb_b.setOnSeekBarChangeListener(skbChange);

        // Default step 3 means a 21 sp font until the user changes it.
        i_w_s = sp_book.getInt("SET_siz",3);

        // When nothing is stored, the background defaults to white (255) and both text colours
        // default to black (0).
        i_br = sp_book.getInt("SET_BR",255);
        i_bg = sp_book.getInt("SET_BG",255);
        i_bb = sp_book.getInt("SET_BB",255);
        i_or = sp_book.getInt("SET_OR",0);
        i_og = sp_book.getInt("SET_OG",0);
        i_ob = sp_book.getInt("SET_OB",0);
        i_tr = sp_book.getInt("SET_TR",0);
        i_tg = sp_book.getInt("SET_TG",0);
        i_tb = sp_book.getInt("SET_TB",0);

        // With no background stored yet, 0xEE/0xBB/0x88 is stored as the default. The fields read
        // above keep the values fetched before this block. The seek bars set just below read the
        // stored values. A chosen pure white background is kept.
        if(!sp_book.contains("SET_BR")){
            sp_book.edit().putInt("SET_BR",0xEE).commit();
            sp_book.edit().putInt("SET_BG",0xBB).commit();
            sp_book.edit().putInt("SET_BB",0x88).commit();
        }


        // The checkbox is unchecked only when "RD" has been stored as false, so a fresh install
        // starts with read-aloud on.
        if(!sp_book.getBoolean("RD",true)){ckb_rd.setChecked(false);}

        // Loads the sliders from the stored background triple, "SET_BR"/"SET_BG"/"SET_BB".
        setSkb("B");

        txv_tw.setTextSize(i_w_s*3+12);

        txv_ow.setTextColor(Color.rgb(i_or,i_og,i_ob));
        txv_tw.setTextColor(Color.rgb(i_tr,i_tg,i_tb));

        rl_slb.setBackgroundColor(Color.rgb(i_br,i_bg,i_bb));
        activity_btext.setBackgroundColor(Color.rgb(i_br,i_bg,i_bb));

        // The stored index must stay within sa_clr; imv_tbg keeps it there with a modulo.
        txv_ctn.setBackgroundColor(Color.parseColor(sa_clr[sp_book.getInt("Tbg",0)]));
        txv_ctn.setTextColor(Color.rgb(i_or,i_og,i_ob));

        psb_tdl = findViewById(R.id.psb_tdl);
        // The toolbar listeners are attached only when this task succeeds, so those controls do
        // nothing until a text has been split.
        mt = new MyTask();
        mt.execute();

        // Loaded right away so that it may be ready by the time the back key is pressed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        requestNewInterstitial();

        // Closing the interstitial leads straight to doFnh, which ends the screen.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){ doFnh(); }
        });

     }

    /**
     * Shared by all four sliders. The colour sliders change one channel of the triple chosen by
     * the radio buttons: background when rdb_bg is checked, the o-colour when rdb_oc is checked,
     * and the t-colour otherwise. Every change is applied to a view at once and stored in the
     * matching field.
     */
    private SeekBar.OnSeekBarChangeListener skbChange = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            switch (seekBar.getId()){
                case R.id.skb_r:
                    // Example: with rdb_bg checked and the red slider at 200, rl_slb becomes
                    // rgb(200, i_bg, i_bb) and i_br becomes 200; the other two channels keep their
                    // current field values.
                    if(rdb_bg.isChecked()){rl_slb.setBackgroundColor(Color.rgb(progress,i_bg,i_bb));i_br=progress;}
                    else if(rdb_oc.isChecked()){txv_ow.setTextColor(Color.rgb(progress,i_og,i_ob));i_or=progress;}
                    else {txv_tw.setTextColor(Color.rgb(progress,i_tg,i_tb));i_tr=progress;}
                    break;
                case R.id.skb_g:
                    if(rdb_bg.isChecked()){rl_slb.setBackgroundColor(Color.rgb(i_br,progress,i_bb));i_bg=progress;}
                    else if(rdb_oc.isChecked()){txv_ow.setTextColor(Color.rgb(i_or,progress,i_ob));i_og=progress;}
                    else {txv_tw.setTextColor(Color.rgb(i_tr,progress,i_tb));i_tg=progress;}
                    break;
                case R.id.skb_b:
                    if(rdb_bg.isChecked()){rl_slb.setBackgroundColor(Color.rgb(i_br,i_bg,progress));i_bb=progress;}
                    else if(rdb_oc.isChecked()){txv_ow.setTextColor(Color.rgb(i_or,i_og,progress));i_ob=progress;}
                    else {txv_tw.setTextColor(Color.rgb(i_tr,i_tg,progress));i_tb=progress;}
                    break;
                // Step to size: progress 0 gives 12 sp and progress 4 gives 24 sp. The list rows
                // pick the new size up only when setEnd rebinds the adapter.
                case R.id.skb_sz:
                    txv_tw.setTextSize(progress*3+12);
                    i_w_s = progress;
                default:
                    break;
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Writes all ten values in one commit when a drag ends, so the triples that were not
        // edited are re-saved with their in-memory values.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            sp_book.edit().putInt("SET_siz",i_w_s).putInt("SET_OR",i_or).putInt("SET_OG",i_og).putInt("SET_OB",i_ob).putInt("SET_TR",i_tr).putInt("SET_TG",i_tg).putInt("SET_TB",i_tb).putInt("SET_BR",i_br).putInt("SET_BG",i_bg).putInt("SET_BB",i_bb).commit();

        }
    };

    /**
     * Loads the size slider and the three colour sliders from the triple named by sk: "B" reads
     * "SET_BR"/"SET_BG"/"SET_BB", and "O" and "T" read their own keys. Missing keys give 0.
     */
    private void setSkb(String sk){

        skb_sz.setProgress(sp_book.getInt("SET_siz",3));
        skb_r.setProgress(sp_book.getInt("SET_"+sk+"R",0));
        skb_g.setProgress(sp_book.getInt("SET_"+sk+"G",0));
        skb_b.setProgress(sp_book.getInt("SET_"+sk+"B",0));

    }

    /**
     * Scans every installed application for an exact package-name match and stops at the first
     * hit; it returns false when none matches.
     */
    private boolean checkAppInstalled (String s_app){

        PackageManager pm = getPackageManager();
        boolean b_InstallFlag = false;

        for (ApplicationInfo ai : pm.getInstalledApplications (0))
            if (ai.packageName.equals(s_app)){b_InstallFlag = true;break;}

        return b_InstallFlag;

    }

    /**
     * Builds a default request with no targeting and starts loading; the ad can be shown only
     * after isLoaded reports true.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns i_siz after adding one to it, or resets it to 0 when id is above 3. Example: with
     * i_siz 3 and id 2 it returns 4; with id 5 it returns 0.
     */
    private int getSiz(int id){
        if(id>3){i_siz=0;}else{i_siz++;}return i_siz;
    }

    /**
     * Closes the settings panel and applies the edited values. Rebinding the adapter makes every
     * row redraw with the current i_w_s and t-colour, because getView reads those fields.
     */
    private void setEnd(){

        rl_set.setVisibility(View.GONE);lsv_bt.setAdapter(btAdapter);
        activity_btext.setBackgroundColor(Color.rgb(i_br,i_bg,i_bb));
        txv_ctn.setTextColor(Color.rgb(i_or,i_og,i_ob));

    }

    /**
     * Keeps the last n decimal digits of sid, padding with leading zeros. Example: ("7", 3) gives
     * "007", and ("1234", 3) gives "234". A non-numeric sid throws NumberFormatException.
     */
    public static String getIntFmtStr(String sid,int n){

        String s_id = "";
        Long id = Long.parseLong(sid);

        for (int i = 0; i < n; i++) {
            s_id = Long.toString(id % 10)+s_id;
            id = id / 10;
        }

        return s_id;

    }

    /**
     * Stops speech only when speaking was started, then shuts the engine down. The reference is
     * kept, so a later call shuts down the same engine again.
     */
    private void tsStop(){
        if(b_spk){ts.stop();b_spk = false;}
        if(ts!=null){ts.shutdown();}
    }

    /**
     * Wraps s in HTML tags for the first three flags, which must be present, in the order b, i, u.
     * Example: {"1","0","1"} gives "<b><u>" + s + "</b></u>"; the result is passed to
     * Html.fromHtml.
     */
    private String getCtx(String[] sa,String s){

        String s_ft="",s_ti="";
        if(sa[0].equals("1")){s_ft = s_ft+"<b>"; s_ti = s_ti+"</b>";}
        if(sa[1].equals("1")){s_ft = s_ft+"<i>"; s_ti = s_ti+"</i>";}
        if(sa[2].equals("1")){s_ft = s_ft+"<u>"; s_ti = s_ti+"</u>";}

        return s_ft+s+s_ti;

    }

    /**
     * Trims each field and joins the fields with '‡'; substring(1) drops the leading separator.
     * Example: {"1","0","0","1","0","0"} is stored as "1‡0‡0‡1‡0‡0". An empty array would make
     * substring(1) throw.
     */
    private void savNote(String s_nid,String[] sa){

        String s = "";
        for (int i = 0; i <sa.length ; i++) {
            s=s+"‡"+sa[i].trim();
        }

        sp_book.edit().putString(s_nid,s.substring(1)).commit();

    }

    /**
     * Lists sa_ctx with one of two row layouts, chosen by b_in when each row is built. sa_ctx must
     * be set before the adapter is attached; onPostExecute and the bookmark toggle both set it
     * first.
     */
    public class BTAdapter extends BaseAdapter {

        private LayoutInflater myInflater;

        public BTAdapter(Context c){ myInflater = LayoutInflater.from(c); }

        public int getCount() { return sa_ctx.length; }

        public Object getItem(int position) { return sa_ctx[position]; }

        public long getItemId(int position) { return position; }

        /**
         * Inflates a new row on every call. It reads the current fields (size, colours, stored
         * notes) at that moment, which is why rebinding the adapter refreshes the rows.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;

            // Bookmark mode: each row text begins with a three-digit position produced by
            // getIntFmtStr.
            if(b_in){

                view = myInflater.inflate(R.layout.talk_item, null);
                RelativeLayout rl_tk = view.findViewById(R.id.rl_tk) ;
                TextView txv_ett = view.findViewById(R.id.txv_ett) ;

                txv_ett.setText(sa_ctx[position]);

                rl_tk.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {

                        b_in = false;

                        // Example: a row "012  text" gives id 12, the position of that segment in
                        // sa_text.
                        int id = Integer.parseInt(sa_ctx[position].substring(0,3));

                        // Switches back to the full text before the selection, so that id refers
                        // to a row of the rebound list.
                        sa_ctx = sa_text;
                        lsv_bt.setAdapter(btAdapter);
                        lsv_bt.setSelected(true);
                        lsv_bt.setSelection( id );

                    }
                });

            }else{

                view = myInflater.inflate(R.layout.text_item, null);

                // Per-segment key, e.g. book "x7" and position 4 give "Note_x74". Fields 0 to 2
                // are the bold, italic and underline flags and field 3 is the bookmark flag. When
                // nothing is stored, all six fields are "0".
                final String s_nid = "Note_"+s_bn+Integer.toString(position);
                final String[] sa_note = sp_book.getString(s_nid,"0‡0‡0‡0‡0‡0").split("‡");

                RelativeLayout rl_bs_item = view.findViewById(R.id.rl_bs_item) ;
                final TextView txv_tx_ct = view.findViewById(R.id.txv_tc_ite) ;
                final RelativeLayout rl_ites = view.findViewById(R.id.rl_ites) ;

                final ImageView imv_iB = view.findViewById(R.id.imv_iB) ;
                final ImageView imv_iI = view.findViewById(R.id.imv_iI) ;
                final ImageView imv_iU = view.findViewById(R.id.imv_iU) ;
                final ImageView imv_ibi = view.findViewById(R.id.imv_ibi) ;
                final ImageView imv_isn = view.findViewById(R.id.imv_isn) ;
                final ImageView imv_its = view.findViewById(R.id.imv_its) ;
                final ImageView imv_isr = view.findViewById(R.id.imv_isr) ;

                // The row text is the segment wrapped by getCtx with its stored flags, then
                // rendered as HTML.
                txv_tx_ct.setText(Html.fromHtml(getCtx(sa_note,sa_ctx[position])));
                txv_tx_ct.setTextSize(i_w_s*3+12);
                txv_tx_ct.setTextColor(Color.rgb(i_tr,i_tg,i_tb));

                // The toolbar background is set to 168 of 255 alpha, about two thirds opaque.
                rl_ites.getBackground().setAlpha(168);

                // The initial icon reflects the stored flag. The click handler flips the same
                // sa_note array, so repeated taps on this row toggle consistently and each tap
                // saves the full note.
                if(sa_note[0].equals("1")){imv_iB.setBackgroundResource(R.drawable.tol61);}
                imv_iB.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        // Flips the bold flag, swaps the icon, saves the note, and re-renders the
                        // text so the change shows at once.
                        if(sa_note[0].equals("0")){sa_note[0] = "1";imv_iB.setBackgroundResource(R.drawable.tol61);}else{sa_note[0] = "0";imv_iB.setBackgroundResource(R.drawable.tol6);}
                        savNote(s_nid,sa_note);txv_tx_ct.setText(Html.fromHtml(getCtx(sa_note,sa_ctx[position])));
                    }
                });

                if(sa_note[1].equals("1")){imv_iI.setBackgroundResource(R.drawable.tol51);}
                imv_iI.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        if(sa_note[1].equals("0")){sa_note[1] = "1";imv_iI.setBackgroundResource(R.drawable.tol51);}else{sa_note[1] = "0";imv_iI.setBackgroundResource(R.drawable.tol5);}
                        savNote(s_nid,sa_note);txv_tx_ct.setText(Html.fromHtml(getCtx(sa_note,sa_ctx[position])));
                    }
                });

                if(sa_note[2].equals("1")){imv_iU.setBackgroundResource(R.drawable.tol41);}
                imv_iU.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        if(sa_note[2].equals("0")){sa_note[2] = "1";imv_iU.setBackgroundResource(R.drawable.tol41);}else{sa_note[2] = "0";imv_iU.setBackgroundResource(R.drawable.tol4);}
                        savNote(s_nid,sa_note);txv_tx_ct.setText(Html.fromHtml(getCtx(sa_note,sa_ctx[position])));
                    }
                });

                // Bookmarks for a book are stored under "Ins_"+s_bn as '‡'-prefixed positions,
                // e.g. "‡3‡12". Adding appends this token, and removing deletes this whole token only.
                final String s_in = "‡"+Integer.toString(position);
                // The bookmark flag in the note and the "Ins_" list are updated together, so the
                // list can be rebuilt without reading every note.
                if(sa_note[3].equals("1")){imv_ibi.setBackgroundResource(R.drawable.tol71);}
                imv_ibi.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        if(sa_note[3].equals("0")){
                            // 标识要
                            sa_note[3] = "1";imv_ibi.setBackgroundResource(R.drawable.tol71);
                            // Appends the token, e.g. "‡3" + "‡12" gives "‡3‡12"; nothing here
                            // prevents the same token from being added twice.
                            sp_book.edit().putString("Ins_"+s_bn,sp_book.getString("Ins_"+s_bn,"")+s_in).commit();
                        }else{
                            // 标识不要
                            sa_note[3] = "0";imv_ibi.setBackgroundResource(R.drawable.tol7);
                            // A separator is appended first so that only a whole token matches.
                            // Example: removing 1 from "‡12‡1" gives "‡12‡1‡", then "‡12‡", then
                            // "‡12"; "‡12" is left alone because "‡1‡" never matches inside it.
                            // The trailing '‡' is stripped again afterwards.
                            sp_book.edit().putString("Ins_"+s_bn,(sp_book.getString("Ins_"+s_bn,"")+"‡").replace(s_in+"‡","‡").replaceAll("‡$","")).commit();
                        }
                        savNote(s_nid,sa_note);
                    }
                });

                imv_isn.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        // The speech button does nothing while read-aloud is unchecked.
                        if(ckb_rd.isChecked()){spkEn(sa_ctx[position]);}
                    }
                });

                imv_its.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {

                        // Locales longer than five characters are cut, e.g. "zh_CN_#Hans" becomes
                        // "zh_CN". The result is used as both the interface and the target
                        // language, with English as the source.
                        String s = getResources().getConfiguration().locale.toString();

                        if(s.length()>5){s = s.substring(0,5);}

                        // The segment text goes into the fragment of the translate link unchanged
                        // and is opened in whatever app handles ACTION_VIEW.
                        Uri uri = Uri.parse("https://translate.google.com/?hl="+s+"#en/"+s+"/"+sa_ctx[position]);

                        Intent it_g  = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it_g);

                    }
                });

                imv_isr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The shared body is the segment, then the bold app name in book-title
                        // brackets, then the store link for S_app. It is sent as a Spanned through
                        // Html.fromHtml.
                        String s_ms = "<br/>"+sa_ctx[position]+"<br/><br/><p><p style=\"text-align: left;\"><font face=\"'Segoe UI'\"><b>《"+getResources().getString(R.string.app_name)+"》</b><br></font><span style=\"font-family: 'Segoe UI'; text-align: left; \">https://play.google.com/store/apps/details?id="+S_app+"</span></p></p></p>";

                        Intent itt_mail = new Intent(Intent.ACTION_SEND);

                        // The recipient list and subject are left empty, and the chooser lets the
                        // user pick any app that accepts this send intent.
                        itt_mail.setType("plain/text");

                        itt_mail.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                        itt_mail.putExtra(Intent.EXTRA_SUBJECT, "");
                        itt_mail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(s_ms));

                        startActivity(Intent.createChooser(itt_mail, "..."));

                    }
                });

                // The first tap on a row opens its toolbar; while the toolbar is open, further
                // taps speak the segment if read-aloud is checked.
                rl_bs_item.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        if(rl_ites.getVisibility()==View.GONE){rl_ites.setVisibility(View.VISIBLE); }else{ if(ckb_rd.isChecked()){spkEn(sa_ctx[position]);} }
                    }
                });

                rl_ites.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        // Tapping the open toolbar area hides it, which returns the row to its
                        // first-tap behaviour.
                        rl_ites.setVisibility(View.GONE);
                    }
                });

            }

            return view;
        }
    }

    /**
     * A new engine is created for every utterance after stopping and shutting down the current
     * one. Speaking waits for onInit, so nothing plays if initialisation reports ERROR.
     */
    private void spkEn(final String txt){

        // The previous engine is shut down before a new one is made, so tapping another segment
        // cuts off the one being spoken.
        tsStop();

        ts=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if(status!= TextToSpeech.ERROR) {

                    ts.setLanguage(Locale.US);
                    String s = txt;
                    // Text is limited to its first 3000 characters before being queued;
                    // QUEUE_FLUSH drops anything still pending on this engine.
                    if(s.length()>3000){s=s.substring(0,3000);}
                    ts.speak(s, TextToSpeech.QUEUE_FLUSH, null);b_spk = true;
                }
            }

        });

    }

    /**
     * Starts the index and finishes this screen; the process stays, so the index shows in it.
     */
    private void doFnh() {

        Intent it = new Intent();
        // List.class refers to a class in this package, because java.util.List is not imported
        // here.
        it.setClass(this, List.class);
        startActivity(it);

        // finish runs right after startActivity, so this screen is not kept under the index.
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume and back keys are reported as handled; every other key goes to the default
        // handling.
        boolean b_handled = true;
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Both volume keys adjust the media stream, the same stream the speech output is
                // expected to use, and show the system volume UI.
                mAudioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                break;
            // Speech is stopped before either leaving the screen or closing the settings panel.
            case KeyEvent.KEYCODE_BACK:

                tsStop();

                // With the settings panel closed, a loaded interstitial is shown and its close
                // callback calls doFnh; otherwise doFnh runs now. With the panel open, only setEnd
                // runs.
                if(rl_set.getVisibility()==View.GONE){if(mInterstitialAd.isLoaded()){mInterstitialAd.show();}else{ doFnh();}}else{setEnd();}
                break;
            default:b_handled = super.onKeyDown(keyCode, event);break;
        }

        return b_handled;

    }

    /**
     * Shared click handler for the toolbar, settings panel controls and read-aloud checkbox. It is
     * attached only after a successful split in onPostExecute.
     */
    private View.OnClickListener imvOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imv_set:
                    // The settings icon opens the panel, or applies and closes it through setEnd
                    // when it is already open.
                    if(rl_set.getVisibility()==View.GONE){rl_set.setVisibility(View.VISIBLE);}else{setEnd();}
                    break;
                case R.id.imv_pst:

                    // Without any "‡" in the stored bookmark string, a toast is shown and the
                    // bookmark mode does not change.
                    if(sp_book.getString("Ins_"+s_bn,"").indexOf("‡")<0){Toast.makeText(getApplication(), getResources().getString(R.string.bks), Toast.LENGTH_LONG).show();break;}

                    // Toggles between the bookmark view and the full text.
                    if (b_in) {
                        b_in = false;sa_ctx = sa_text;lsv_bt.setAdapter(btAdapter);
                    }else{
                        // Example: "‡3‡12" minus its leading separator gives ["3","12"], shown as
                        // "003  " and "012  " followed by sa_text[3] and sa_text[12]. The
                        // three-digit form assumes positions below 1000, since the row tap reads
                        // back only the first three characters.
                        b_in = true;String[] sa_in = sp_book.getString("Ins_"+s_bn,"").substring(1).split("‡");sa_ctx = new String[sa_in.length];
                        for (int i = 0; i < sa_in.length; i++) {sa_ctx[i] = getIntFmtStr(sa_in[i],3)+"  "+sa_text[Integer.parseInt(sa_in[i])];}
                        lsv_bt.setAdapter(btAdapter);
                    }

                    break;
                case R.id.rdb_bg:
                    // Each radio button loads its stored triple into the sliders, so later drags
                    // edit that target.
                    setSkb("B");
                    break;
                case R.id.rdb_oc:
                    setSkb("O");
                    break;
                case R.id.rdb_tc:
                    setSkb("T");
                    break;
                case R.id.imv_tbg:
                    // Advances the title background index and wraps it, e.g. 6 + 1 gives 0 with
                    // the seven colours in sa_clr, then applies the colour that was just stored.
                    sp_book.edit().putInt("Tbg",(sp_book.getInt("Tbg",0)+1)%sa_clr.length).commit();
                    txv_ctn.setBackgroundColor(Color.parseColor(sa_clr[sp_book.getInt("Tbg",0)]));
                    break;
                case R.id.btn_ss:
                    // The action set on the next line replaces the one given to the constructor;
                    // this opens the system text-to-speech settings in a new task.
                    Intent intent = new Intent("/");
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);break;

                case R.id.ckb_rd:
                    // The checkbox state is stored at once, and unchecking also stops and shuts
                    // down any speech in progress.
                    if(ckb_rd.isChecked()){sp_book.edit().putBoolean("RD",true).commit();}else{sp_book.edit().putBoolean("RD",false).commit();tsStop();}break;
                default:break;
            }
        }
    };

    /**
     * Downloads the text off the main thread, then caches it, splits it and enables the screen on
     * the main thread.
     */
    private class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Only MalformedURLException and IOException are caught and both clear b_sta; any
            // other exception is not handled here.
            try {

                // The URL is a fixed prefix followed by sa_Idb[i_txt], so an i_txt outside the
                // array throws before any network access.
                URL url = new URL("https://drive.google.com/uc?export=download&id=0B78vvqs9Q-0u"+sa_Idb[i_txt]);

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));

                String s_Buffer;String s_webData = "";

                // Lines are joined without their line breaks, so the segment markers rather than
                // newlines carry the structure.
                try {while ((s_Buffer = bufferedReader.readLine()) != null) {s_webData += s_Buffer;}

                }finally{bufferedReader.close();}

                 // Everything up to and including the first '>' is dropped. If there is no '>',
                 // indexOf gives -1 and the whole text is kept.
                 textResult = s_webData.substring(s_webData.indexOf(">")+1).trim();

            }catch(MalformedURLException e){b_sta = false;
            }catch(IOException e){b_sta = false;}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The progress bar is hidden in all outcomes.
            psb_tdl.setVisibility(View.GONE);

            // The cache key is the plain index, e.g. "7". A failed download leaves any earlier
            // copy in place, and the next line reads it, so a text seen before still opens
            // offline.
            if(b_sta){sp_book.edit().putString(Integer.toString(i_txt),textResult).commit();}

            String s = sp_book.getString(Integer.toString(i_txt),"");

            s = s.replace(".\u32a3",".‡").replace(":\u32a3",":‡").replace("\"\u32a3","\"‡").replace("?\u32a3","?‡");
            s = s.replace("\u32a3"," ");
            s = s.replace("‡","\u32a3");

            // Requires a marker after the first character; an empty cache (no download and no
            // earlier copy) shows the "nlg" toast and leaves every toolbar control unwired.
            if(s.indexOf("\u32a3")>0){

                // Segment positions in this array are the row positions used in the "Note_" and
                // "Ins_" keys, so the splitting rules above must stay stable for saved notes to
                // keep matching their segments.
                sa_text = s.split("\u32a3");

                sa_ctx = sa_text;lsv_bt.setAdapter(btAdapter);

                // The listeners are attached only in this branch, which is what keeps the toolbar
                // and settings controls inactive until a text is available.
                imv_set.setOnClickListener(imvOnClick);
                imv_pst.setOnClickListener(imvOnClick);
                imv_tbg.setOnClickListener(imvOnClick);

                rl_set.setOnClickListener(imvOnClick);
                rdb_bg.setOnClickListener(imvOnClick);
                rdb_oc.setOnClickListener(imvOnClick);
                rdb_tc.setOnClickListener(imvOnClick);

                ckb_rd.setOnClickListener(imvOnClick);

                btn_ss.setOnClickListener(imvOnClick);

            }else{
                Toast.makeText(getApplication(), getResources().getString(R.string.nlg), Toast.LENGTH_LONG).show();
            }


            super.onPostExecute(result);
        }

    }

}
