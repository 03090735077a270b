/*
 * A professional taking part in an activity: the CNS and the CBO 2002 occupation code.
 */
package br.gov.bradebex.esus.cds.transport.dto.atividadecoletiva;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfissionalCboRowItemTransport {

	private String cnsProfissional;

	private String codigoCbo2002;
}
