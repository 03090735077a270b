/*
 * Lombok bean linking a citizen, by CNS and CPF, to one evolution uuid.
 */
package br.gov.bradebex.esus.cds.transport.dto.cuidadocompartilhado;

import lombok.Getter;
import lombok.Setter;

/**
 * Cuidado compartilhado.
 */
@Getter
@Setter
public class CuidadoCompartilhadoTransport {

	private String cnsCidadao;

	private String cpfCidadao;

	private String uuidEvolucao;
}
