/*
 * Drives NativeConnector the way a bridge manager does. The connector is set up from the
 * bridgemanager.properties resource and lists processes for a server. It then gives each process's
 * definition as tasks and fields and imports documents into a DataManager between beginEditMode
 * and endEditMode. Catalogs, definitions and documents sit in the static store of
 * ReportProcessWorkflowModule, which is cleared before and after each test so that no test sees
 * another's data. Each test starts from the Archive catalog and the Invoice definition with its
 * amount property, and adds what it needs before asking the connector for processes or
 * definitions.
 */
package com.galtefen.vdocportal.vdpimport.bridgemanager;

import static org.junit.jupiter.api.Assertions.*;

import com.galtefen.commons.messaging.MessageEvent;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.report.beans.*;
import com.galtefen.report.datamanager.DataManager;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.impl.ReportProcessWorkflowModule;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdp.resource.domain.*;
import com.galtefen.vdp.workflow.domain.*;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.*;

import org.junit.jupiter.api.*;

// Runs NativeConnector as a bridge manager does, over the in-memory workflow store.
class NativeConnectorTest {

	/**
	 * DAY is a long, so n * DAY in day() is computed in long arithmetic.
	 */
	static final long DAY = 24L * 3600 * 1000;
	NativeConnector connector = new NativeConnector();
	DataManager dm = new DataManager();
	VDPServer server = new VDPServer();
	Catalog archive = new Catalog("Archive", "en", 3);
	ResourceDefinition invoices = new ResourceDefinition(20, "Invoice", "Invoices", archive);
	User clerk;

	@BeforeEach
	void start() throws Exception {
		ReportProcessWorkflowModule.clear();
		Properties settings = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/bridgemanager.properties")) {
			settings.load(in);
		}
		connector.initConnector(new ArrayList(), settings);
		server.setSvrName("vdoc1");
		clerk = VDocManagers.getDirectoryManager().createUser("clerk", "secret", "Ann", "Clerk");
		invoices.addProperty(new Property("amount", "Amount", 2));
		ReportProcessWorkflowModule.addCatalog(archive);
		ReportProcessWorkflowModule.addResourceDefinition(invoices);
	}

	@AfterEach
	void stop() {
		// This is skipped once the connector has been ended, as the first test does before
		// checking that getWorkflowModule() gives null.
		if (connector.getWorkflowModule() != null)
			connector.endConnector();
		ReportProcessWorkflowModule.clear();
	}

	@Test
	void importsWorkflowAndStorageDocuments() throws Exception {
		Catalog purchases = new Catalog("Purchases", "en", Catalog.WORKFLOW);
		// The workflow has version 3 and a two-day delay. The imported document is expected to
		// show version 3 and delay 2, so the delay comes out in whole days.
		Workflow order = new Workflow(10, "Order", 3, "Orders", purchases, 2 * DAY);
		// Approve's three-day delay is expected to come out as task delay 3 in the definition.
		Task approve = new Task("Approve", "Approve it", 3 * DAY, true), notify = new Task("Notify", "Notify", 0, false);
		order.addTask(approve);
		order.addTask(notify);
		ResourceDefinition orderData = new ResourceDefinition(11, "Order", "Order", purchases);
		orderData.addProperty(new Property("amount", "Amount", 2));
		ReportProcessWorkflowModule.addCatalog(purchases);
		ReportProcessWorkflowModule.addWorkflow(order);
		ReportProcessWorkflowModule.addResourceDefinition(orderData);
		WorkflowInstance ord = new WorkflowInstance(40, "ORD-1", order, clerk, day(1));
		// The old id, when set, becomes the imported document id; the invoice has none, so it gets
		// its resource id 30.
		ord.setOldId("OLD-7");
		ord.setValue("amount", Double.valueOf(12.5));
		// The instance lasts 36 hours, yet the asserted duration is 1, so the 1.5 days come out as
		// one whole day.
		ord.addTaskInstance(new TaskInstance(approve, day(1), new Date(day(1).getTime() + 36 * 3600 * 1000)));
		ord.addTaskInstance(new TaskInstance(notify, day(2), day(3)));
		ResourceHistory history = new ResourceHistory();
		history.addEvent(day(2), clerk, "Approve", "en", "Approved");
		ord.setHistory(history);
		ReportProcessWorkflowModule.addDocument(ord);

		ResourceDefinition line = new ResourceDefinition(21, "Line", "Line", null);
		line.addProperty(new Property("qty", "Quantity", 1));
		line.addProperty(new Property("tags", "Tags", 100, null, ExternalElement.class));
		invoices.addProperty(new Property("lines", "Lines", 100, line, Resource.class));
		invoices.addProperty(new Property("paid", "Paid", 16));
		invoices.addProperty(new Property("owner", "Owner", 7));
		invoices.addProperty(new Property("due", "Due", 4));
		invoices.addProperty(new Property("span", "Span", 6));
		invoices.addProperty(new Property("reviewers", "Reviewers", 100, null, User.class));
		invoices.addProperty(new Property("scan", "Scan", 100, null, DBFile.class));
		// Invoice 30 gets amount 250 and values for every column added above; its two lines feed
		// the table assertions.
		Resource inv = invoice(30, 2, "250");
		Resource line0 = new Resource(31, "L0", line, clerk, day(2)), line1 = new Resource(32, "L1", line, clerk, day(2));
		line0.setValue("qty", Integer.valueOf(2));
		line0.setValue("tags", Arrays.asList("", "blue"));
		line1.setValue("tags", Arrays.asList(new ExternalElement("red"), new ExternalElement("big")));
		inv.setValue("lines", Arrays.asList(line0, line1));
		inv.setValue("paid", Boolean.TRUE);
		inv.setValue("owner", clerk);
		inv.setValue("due", day(9));
		inv.setValue("span", new Period(day(3), day(5)));
		// The list mixes a user and an external element. The test expects the user's full name and
		// the element's text as the line values.
		inv.setValue("reviewers", Arrays.asList(clerk, new ExternalElement("Board")));
		inv.setValue("scan", Arrays.asList(new DBFile("scan.pdf")));

		List events = new ArrayList();
		// Records every fired MessageEvent. Two are expected, the second one for the parsed
		// invoice.
		connector.addListener(events::add);
		// Two processes are expected: the Order workflow and the Invoice definition of Archive.
		// The Order resource definition of the workflow catalog adds none of its own, and Line,
		// never added to the store, adds none either.
		assertEquals(2, connector.getProcesses(server).size());
		VDPProcess orders = process("Order"), invoiceProcess = process("Invoice");
		assertEquals("3", orders.getProVersion());
		assertEquals(NativeConnector.STORAGE_CATALOG_CONTEXT, invoiceProcess.getProContext1());
		assertEquals("Archive", invoiceProcess.getProDesc());
		// Only the order created on day 1 falls between day 0 and day 9.
		assertEquals(1, connector.getDocumentsCount(orders, day(0), day(9)));

		Collection definition = connector.getDefinition(orders);
		assertEquals(2, definition.size());
		VDPTask task = (VDPTask) definition.iterator().next();
		assertEquals("Approve", task.getTasName());
		assertEquals("3", task.getTasDelay());
		PInstance doc = (PInstance) importAll(orders).iterator().next();
		assertEquals("OLD-7", doc.getInsDocumentId());
		// The URI is built from the type and the workflow instance id 40.
		assertEquals("portal://workflowinstance/40", doc.getInsProtocolUri());
		assertEquals(Integer.valueOf(3), doc.getInsVersion());
		assertEquals("2", doc.getInsDelay().toString());
		assertEquals(new BigDecimal("12.5"), ((FValNum) dm.getFval(doc, "amount")).getFvlNum());
		assertEquals("1", ((TInstance) dm.getTinstances(doc, "Approve").get(0)).getTadDuration().toString());
		// No task instances are expected for Notify, even though its instance above runs from day
		// 2 to day 3.
		assertTrue(dm.getTinstances(doc, "Notify").isEmpty());
		History event = (History) dm.getHistories(doc).get(0);
		assertEquals("Approved", event.getHisAction());
		assertEquals("Ann Clerk", event.getHisOpeFullName());

		PInstance stored = (PInstance) importAll(invoiceProcess).iterator().next();
		assertEquals("30", stored.getInsDocumentId());
		assertEquals(new BigDecimal("250"), ((FValNum) dm.getFval(stored, "amount")).getFvlNum());
		// Boolean true is stored as the number 1.
		assertEquals(BigDecimal.ONE, ((FValNum) dm.getFval(stored, "paid")).getFvlNum());
		// A user value is stored as the user's full name, as text.
		assertEquals("Ann Clerk", ((FValTxt) dm.getFval(stored, "owner")).getFvlTxt());
		assertEquals(day(9), ((FValDat) dm.getFval(stored, "due")).getFvlDat());
		// A period keeps its end date, which is day 5.
		assertEquals(day(5), ((FValPer) dm.getFval(stored, "span")).getFvlEnd());
		List lines = dm.getDTLines(stored, "lines");
		assertEquals(2, lines.size());
		// Line numbers count from 0, so the second line is 1.
		assertEquals("1", ((DTLine) lines.get(1)).getDtlIdNum().toString());
		assertEquals(new BigDecimal("2"), ((CValNum) dm.getCval(stored, (DTLine) lines.get(0), "qty")).getCvlNum());
		// a list in a table line is one text; an empty first value keeps its separator
		assertEquals(Arrays.asList(";blue", "red;big"), texts(stored, "lines", "tags"));
		// qty is a column of the lines table, not a field of the document, so no field value
		// exists for it.
		assertNull(dm.getFval(stored, "qty"));
		assertEquals(Arrays.asList("Ann Clerk", "Board"), texts(stored, "reviewers", "reviewers"));
		assertEquals(Arrays.asList("scan.pdf"), texts(stored, "scan", "scan"));

		assertEquals(2, events.size());
		MessageEvent parsed = (MessageEvent) events.get(1);
		assertSame(stored, parsed.getSource());
		assertEquals("INFO " + MessageEvent.ACTION_CREATE + " document parsed", parsed.getLevel() + " " + parsed.getAction() + " " + parsed.getMessage());
		connector.endConnector();
		assertNull(connector.getWorkflowModule());
	}

	@Test
	void ignoresUnknownPropertyTypes() throws Exception {
		// The mood property, type 5, is left out: the definition keeps only amount, and no value
		// is stored for mood.
		invoices.addProperty(new Property("mood", "Mood", 5));
		invoice(30, 1, "7");
		assertEquals(1, connector.getDefinition(process("Invoice")).size());
		PInstance doc = (PInstance) importAll(process("Invoice")).iterator().next();
		assertNull(dm.getFval(doc, "mood"));
	}

	@Test
	void reimportReplacesTheDocument() throws Exception {
		Resource inv = invoice(30, 1, "7");
		VDPProcess p = process("Invoice");
		PInstance first = (PInstance) importAll(p).iterator().next();
		// Changing the source and importing again must replace the stored document. The data
		// manager then holds only the second import, and reading the first one throws.
		inv.setValue("amount", "8");
		PInstance second = (PInstance) importAll(p).iterator().next();
		assertEquals(Arrays.asList(second), new ArrayList(dm.getPinstances(p)));
		assertEquals(new BigDecimal("8"), ((FValNum) dm.getFval(second, "amount")).getFvlNum());
		assertThrows(IllegalArgumentException.class, () -> dm.getFval(first, "amount"));
	}

	@Test
	void readsOnePageOfTheDateRange() throws Exception {
		// Five invoices, ids 34, 31, 35, 33 and 32, are created on days 4, 1, 5, 3 and 2, out of
		// date order.
		for (int d : new int[] { 4, 1, 5, 3, 2 })
			invoice(30 + d, d, "1");
		VDPProcess p = process("Invoice");
		// The range from day 2 to day 4 includes both ends, so it holds invoices 32, 33 and 34.
		assertEquals(3, connector.getDocumentsCount(p, day(2), day(4)));
		List ids = new ArrayList();
		// Paging runs over the range sorted by date: 32, 33, 34. First 1 and last 3 take indexes 1
		// and 2, giving 33 and 34, so last is exclusive.
		for (Object doc : importDocs(p, day(2), day(4), 1, 3))
			ids.add(((PInstance) doc).getInsDocumentId());
		assertEquals(Arrays.asList("33", "34"), ids);
	}

	@Test
	void badNumberNamesTheField() throws Exception {
		// A comma decimal with a trailing letter does not parse as a number, and the error message
		// must end by naming the field.
		invoice(30, 1, "12,5x");
		Exception e = assertThrows(Exception.class, () -> importAll(process("Invoice")));
		assertTrue(e.getMessage().endsWith("on field : amount"), e.getMessage());
	}

	@Test
	void aTableInsideATableIsASubField() throws Exception {
		ResourceDefinition line = new ResourceDefinition(21, "Line", "Line", null), part = new ResourceDefinition(22, "Part", "Part", null);
		part.addProperty(new Property("qty", "Quantity", 1));
		line.addProperty(new Property("parts", "Parts", 100, part, Resource.class));
		invoices.addProperty(new Property("lines", "Lines", 100, line, Resource.class));
		// Definition order is amount, lines, then parts, and the nested column parts reports lines
		// as its table field.
		VDPField parts = (VDPField) new ArrayList(connector.getDefinition(process("Invoice"))).get(2);
		assertEquals("parts lines", parts.getFldName() + " " + parts.getDtbField().getFldName());
	}

	@Test
	void aFailedCommitStopsTheImport() throws Exception {
		invoice(30, 1, "7");
		VDPProcess p = process("Invoice");
		Collection fields = connector.getDefinition(p);
		// endEditMode is overridden to fail. getDocuments is called directly below, so the
		// exception can only come from getDocuments calling endEditMode itself, and it must reach
		// the caller unchanged.
		dm = new DataManager() {
			public void endEditMode(boolean commit) {
				throw new IllegalStateException("store down");
			}
		};
		// Edit mode is opened first, as importDocs does.
		dm.beginEditMode();
		Exception e = assertThrows(IllegalStateException.class, () -> connector.getDocuments(dm, p, new ArrayList(), fields, day(0), day(9), 0, 100));
		assertEquals("store down", e.getMessage());
	}

	// a stored invoice with an amount, created on the given day
	Resource invoice(long id, int day, String amount) {
		// The creation date is the given day, which the date-range tests filter and sort on.
		Resource inv = new Resource(id, "INV-" + id, invoices, clerk, day(day));
		inv.setValue("amount", amount);
		ReportProcessWorkflowModule.addDocument(inv);
		return inv;
	}

	Date day(int n) {
		return new Date(1577836800000L + n * DAY); // 2020-01-01 UTC
	}

	/**
	 * The connector is asked again on each call, and the result is null when no process has that
	 * name.
	 */
	VDPProcess process(String name) throws Exception {
		for (Object p : connector.getProcesses(server))
			if (((VDPProcess) p).getProName().equals(name))
				return (VDPProcess) p;
		return null;
	}

	Collection importAll(VDPProcess p) throws Exception {
		return importDocs(p, day(0), day(9), 0, 100);
	}

	// imports and commits as a bridge manager does: the definition gives the tasks and the fields
	Collection importDocs(VDPProcess p, Date begin, Date end, int first, int last) throws Exception {
		// Splits the definition into VDPTask elements and everything else, the two collections
		// getDocuments takes.
		Collection tasks = new ArrayList(), fields = new ArrayList();
		for (Object element : connector.getDefinition(p))
			(element instanceof VDPTask ? tasks : fields).add(element);
		dm.beginEditMode();
		Collection docs = connector.getDocuments(dm, p, tasks, fields, begin, end, first, last);
		// The commit runs only after getDocuments returns, so an exception from it skips
		// endEditMode here.
		dm.endEditMode(true);
		return docs;
	}

	// the text values of a field in the lines of a table or list field
	List texts(PInstance doc, String lines, String field) {
		List texts = new ArrayList();
		for (Object line : dm.getDTLines(doc, lines))
			texts.add(((CValTxt) dm.getCval(doc, (DTLine) line, field)).getCvlTxt());
		return texts;
	}
}
