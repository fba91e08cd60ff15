// The start: does the device's part and no more. It serves the file host stand-in, launches
// MainActivity (the launcher activity) under Robolectric, waits for its download, builds the
// activity that it starts from the intent it started, and prints what each screen shows.
// Run it with: mvn -q test -Dtest=Start
package device;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalor.ce.divinecomedy.List;
import com.dordalor.ce.divinecomedy.MainActivity;
import com.dordalor.ce.divinecomedy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        FileHost.start();
        MainActivity main = Device.start(MainActivity.class, null);
        System.out.println("MainActivity: downloading the chapter list");
        Device.await(main::isFinishing);
        System.out.println("MainActivity: finished" + (Device.ended() ? ", process ended" : ""));
        List list = Device.next(main, List.class);
        ListAdapter rows = ((ListView) list.findViewById(R.id.lsv_list)).getAdapter();
        System.out.println("List: " + (rows == null ? 0 : rows.getCount()) + " chapters");
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txv_ls_cs)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.txv_ls_es)).getText());
        }
    }
}
