package br.gov.bradebex.esus.cds.vcurrent.transport.dto.pec;

import lombok.Getter;
import lombok.Setter;

/**
 * Atendimento registrado no PEC.
 */
@Getter
@Setter
public class EsusPecAtendimentoTransport {

	private String cnsCidadao;

	private String cpfCidadao;
}
