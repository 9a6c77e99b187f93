// Stand-in for the report bridge's Connector: what a bridge manager asks of a source.
package com.galtefen.report.bridgemanager;

import com.galtefen.report.beans.VDPProcess;
import com.galtefen.report.beans.VDPServer;
import com.galtefen.report.datamanager.DataManager;

import java.util.Collection;
import java.util.Date;
import java.util.Properties;

public interface Connector {

	void initConnector(Collection serverProperties, Properties props);

	void endConnector();

	int getMaxNumberDocumentsByTransfer();

	Collection getProcesses(VDPServer server) throws Exception;

	// the tasks and fields of a process
	Collection getDefinition(VDPProcess process) throws Exception;

	// the documents are written to dm and returned
	Collection getDocuments(DataManager dm, VDPProcess process, Collection vdptasks, Collection vdpfields) throws Exception;

	Collection getDocuments(DataManager dm, VDPProcess process, Collection vdptasks, Collection vdpfields, Date begindate) throws Exception;

	Collection getDocuments(DataManager dm, VDPProcess process, Collection vdptasks, Collection vdpfields, Date begindate, Date endDate) throws Exception;

	Collection getDocuments(DataManager dm, VDPProcess process, Collection vdptasks, Collection vdpfields, Date begindate, int indexFirstDoc, int indexLastDoc) throws Exception;

	Collection getDocuments(DataManager dm, VDPProcess process, Collection vdptasks, Collection vdpfields, Date begindate, Date endDate, int indexFirstDoc, int indexLastDoc) throws Exception;

	int getDocumentsCount(VDPProcess process, Date begindate, Date endDate) throws Exception;
}
