// Stand-in for the report store's DataManager: in memory, keeps what the connector writes so it can be read back.
package com.galtefen.report.datamanager;

import com.galtefen.report.beans.CValDat;
import com.galtefen.report.beans.CValNum;
import com.galtefen.report.beans.CValPer;
import com.galtefen.report.beans.CValTxt;
import com.galtefen.report.beans.DTLine;
import com.galtefen.report.beans.FValDat;
import com.galtefen.report.beans.FValNum;
import com.galtefen.report.beans.FValPer;
import com.galtefen.report.beans.FValTxt;
import com.galtefen.report.beans.History;
import com.galtefen.report.beans.PInstance;
import com.galtefen.report.beans.TInstance;
import com.galtefen.report.beans.VDPField;
import com.galtefen.report.beans.VDPProcess;
import com.galtefen.report.beans.VDPTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataManager {

	// committed documents (PInstance -> Doc) in creation order; the working copy while in edit mode
	private Map docs = new LinkedHashMap();
	private Map editDocs;

	// what is stored for one document, by field name; a process is the VDPProcess object itself
	private static class Doc {
		VDPProcess process;
		Map fvals = new HashMap();
		Map lines = new HashMap();
		Map cvals = new HashMap(); // DTLine -> (field name -> value)
		List histories = new ArrayList();
		Map tinstances = new HashMap(); // task name -> list
	}

	public void beginEditMode() {
		if (editDocs != null)
			throw new IllegalStateException("already in edit mode");
		editDocs = new LinkedHashMap(docs);
	}

	// without commit, the documents created or deleted since beginEditMode are dropped
	public void endEditMode(boolean commit) {
		edit();
		if (commit)
			docs = editDocs;
		editDocs = null;
	}

	public PInstance getPinstanceByDocId(VDPProcess process, String docId) {
		for (Object pInstance : getPinstances(process))
			if (docId.equals(((PInstance) pInstance).getInsDocumentId()))
				return (PInstance) pInstance;
		return null;
	}

	public void deleteDocument(PInstance pInstance) {
		doc(pInstance, edit());
		editDocs.remove(pInstance);
	}

	public void createPinstance(VDPProcess process, PInstance pInstance) {
		if (getPinstanceByDocId(process, pInstance.getInsDocumentId()) != null)
			throw new IllegalStateException("document already stored: " + pInstance.getInsDocumentId());
		Doc doc = new Doc();
		doc.process = process;
		edit().put(pInstance, doc);
	}

	public void createFvalNum(PInstance pInstance, VDPField field, FValNum value) {
		fval(pInstance, field, value);
	}

	public void createFvalTxt(PInstance pInstance, VDPField field, FValTxt value) {
		fval(pInstance, field, value);
	}

	public void createFvalDat(PInstance pInstance, VDPField field, FValDat value) {
		fval(pInstance, field, value);
	}

	public void createFvalPer(PInstance pInstance, VDPField field, FValPer value) {
		fval(pInstance, field, value);
	}

	public void createCvalNum(PInstance pInstance, VDPField field, DTLine line, CValNum value) {
		cval(pInstance, field, line, value);
	}

	public void createCvalTxt(PInstance pInstance, VDPField field, DTLine line, CValTxt value) {
		cval(pInstance, field, line, value);
	}

	public void createCvalDat(PInstance pInstance, VDPField field, DTLine line, CValDat value) {
		cval(pInstance, field, line, value);
	}

	public void createCvalPer(PInstance pInstance, VDPField field, DTLine line, CValPer value) {
		cval(pInstance, field, line, value);
	}

	public void createDTLine(PInstance pInstance, VDPField field, DTLine line) {
		Doc doc = doc(pInstance, edit());
		append(doc.lines, field.getFldName(), line);
		doc.cvals.put(line, new HashMap());
	}

	public void createHistory(PInstance pInstance, History history) {
		doc(pInstance, edit()).histories.add(history);
	}

	public void createTinstance(PInstance pInstance, VDPTask task, TInstance tInstance) {
		append(doc(pInstance, edit()).tinstances, task.getTasName(), tInstance);
	}

	// read back: the documents of a process in creation order
	public Collection getPinstances(VDPProcess process) {
		Collection pInstances = new ArrayList();
		Iterator iterator = view().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (((Doc) entry.getValue()).process == process)
				pInstances.add(entry.getKey());
		}
		return pInstances;
	}

	// read back: the FVal* of a field, the lines of a table or list field, the CVal* of a field in a line
	public Object getFval(PInstance pInstance, String fieldName) {
		return doc(pInstance, view()).fvals.get(fieldName);
	}

	public List getDTLines(PInstance pInstance, String fieldName) {
		return list(doc(pInstance, view()).lines, fieldName);
	}

	public Object getCval(PInstance pInstance, DTLine line, String fieldName) {
		Map values = (Map) doc(pInstance, view()).cvals.get(line);
		return values == null ? null : values.get(fieldName);
	}

	public List getHistories(PInstance pInstance) {
		return doc(pInstance, view()).histories;
	}

	public List getTinstances(PInstance pInstance, String taskName) {
		return list(doc(pInstance, view()).tinstances, taskName);
	}

	private void fval(PInstance pInstance, VDPField field, Object value) {
		doc(pInstance, edit()).fvals.put(field.getFldName(), value);
	}

	private void cval(PInstance pInstance, VDPField field, DTLine line, Object value) {
		Map values = (Map) doc(pInstance, edit()).cvals.get(line);
		if (values == null)
			throw new IllegalArgumentException("line not in document " + pInstance.getInsDocumentId());
		values.put(field.getFldName(), value);
	}

	private static void append(Map lists, Object key, Object value) {
		if (!lists.containsKey(key))
			lists.put(key, new ArrayList());
		((List) lists.get(key)).add(value);
	}

	private static List list(Map lists, Object key) {
		List list = (List) lists.get(key);
		return list == null ? new ArrayList() : list;
	}

	private Map view() {
		return editDocs != null ? editDocs : docs;
	}

	private Map edit() {
		if (editDocs == null)
			throw new IllegalStateException("not in edit mode");
		return editDocs;
	}

	private static Doc doc(PInstance pInstance, Map docs) {
		Doc doc = (Doc) docs.get(pInstance);
		if (doc == null)
			throw new IllegalArgumentException("document not stored: " + pInstance.getInsDocumentId());
		return doc;
	}
}
