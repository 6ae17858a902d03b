// Stand-in for the ZBar scanner library's constants interface, which no registry serves here.
// TicketScanner implements it and reads none of its members, so it holds none.
package com.dm.zbar.android.scanner;

public interface ZBarConstants {
}
