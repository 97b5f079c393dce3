/*
 * Exposes the stored selection model over HTTP: GET returns what SelectionModelStore reads, and
 * PUT passes the request body to the store to write, answering 204 with no body.
 */
package com.jalvelio.selection;

import com.jalvelio.selection.schema.SelectionModel;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Reads and replaces the service's selection, what the next backup run takes.
 */
@RestController
public class SelectionController {

	private final SelectionModelStore store;

	@Autowired
	public SelectionController(SelectionModelStore store) {
		this.store = store;
	}

	@GetMapping("selection")
	public SelectionModel getSelection() throws IOException {
		// Before any model was saved, the store returns an empty model, so this answers an empty
		// selection rather than an error.
		return store.get();
	}

	@PutMapping("selection")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void putSelection(@RequestBody SelectionModel model) throws IOException {
		// The body is written as given and replaces the saved model whole.
		store.set(model);
	}
}
